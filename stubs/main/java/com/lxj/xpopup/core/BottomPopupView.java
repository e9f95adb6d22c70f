// Stand-in for XPopup 1.x's com.lxj.xpopup.core.BottomPopupView: content across the bottom of the window.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        // This popup fades in like every popup here, unlike XPopup, whose bottom popup slides up
        // from the edge.
        super(context, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
