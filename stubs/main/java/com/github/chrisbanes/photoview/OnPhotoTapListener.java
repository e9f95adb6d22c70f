// Stand-in for PhotoView 2.x's com.github.chrisbanes.photoview.OnPhotoTapListener.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap's place on the shown photo, as fractions of its width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
