// Stand-in for XPopup 1.x's com.lxj.xpopup.core.ImageViewerPopupView: a full-window pager over the images,
// loaded by the XPopupImageLoader; paging tells the OnSrcViewUpdateListener, which hands back the view on
// the page below that the viewer opens from and closes to (updateSrcView).
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.List;

public class ImageViewerPopupView extends BasePopupView {
    private ImageView srcView;
    private final ViewPager pager;
    private final TextView indicator;

    public ImageViewerPopupView(Context context, ImageView srcView, int position, List<Object> urls,
                                OnSrcViewUpdateListener listener, XPopupImageLoader loader) {
        super(context, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT);
        this.srcView = srcView;
        setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                // A plain ImageView, so pages cannot be pinch-zoomed as they can in the library's
                // viewer.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                loader.loadImage(i, urls.get(i), image);
                image.setOnClickListener(v -> dismiss());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object o) {
                container.removeView((View) o);
            }
        });
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                indicator.setText((i + 1) + "/" + urls.size());
                if (listener != null) listener.onSrcViewUpdate(ImageViewerPopupView.this, i);
            }
        });
        pager.setCurrentItem(position, false);
        indicator.setText((position + 1) + "/" + urls.size());
        contentView.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        addView(indicator, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void updateSrcView(ImageView view) {
        srcView = view;
    }

    @Override
    public BasePopupView show() {
        super.show();
        post(() -> {
            float s = pivotOnSrcView();
            contentView.setScaleX(s);
            contentView.setScaleY(s);
            contentView.animate().scaleX(1f).scaleY(1f).setDuration(XPopup.getAnimationDuration()).start();
        });
        return this;
    }

    @Override
    public void dismissWith(Runnable after) {
        float s = pivotOnSrcView();
        contentView.animate().scaleX(s).scaleY(s).setDuration(XPopup.getAnimationDuration()).start();
        super.dismissWith(after);
    }

    /** Puts the pager's scale pivot where scaling it to the source view's width lands it on that view. */
    private float pivotOnSrcView() {
        if (srcView == null || srcView.getWidth() == 0 || getWidth() == 0) return 1f;
        int[] from = new int[2], to = new int[2];
        srcView.getLocationInWindow(from);
        getLocationInWindow(to);
        float s = Math.min(0.99f, srcView.getWidth() / (float) getWidth());
        // Where the library morphs the source image into place, this scales the whole pager about
        // a pivot p chosen so that p + s × (centre − p) equals the source's centre. For example,
        // with popup width 1000 and a 200-wide source at x 100: s = 0.2, p = (100 + 100 − 100) /
        // 0.8 = 125, and 500 maps to 125 + 0.2 × 375 = 200. The 0.99 cap keeps 1 − s above zero.
        contentView.setPivotX((from[0] - to[0] + srcView.getWidth() / 2f - s * getWidth() / 2f) / (1 - s));
        contentView.setPivotY((from[1] - to[1] + srcView.getHeight() / 2f - s * getHeight() / 2f) / (1 - s));
        return s;
    }
}
