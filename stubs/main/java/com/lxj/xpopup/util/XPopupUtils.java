// Stand-in for XPopup 1.x's com.lxj.xpopup.util.XPopupUtils (the call this app makes).
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils {
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
