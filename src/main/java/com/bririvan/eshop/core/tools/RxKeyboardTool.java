/*
 * Forwards to KeyboardUtils.hideSoftInput(Activity) for callers using the RxTool-style name.
 */
package com.bririvan.eshop.core.tools;

import android.app.Activity;

/** Soft keyboard (RxTool form). */
public final class RxKeyboardTool {

    public static void hideSoftInput(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }
}
