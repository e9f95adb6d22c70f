/*
 * Shows or hides the soft keyboard through InputMethodManager. Hiding needs a window token, so the
 * Activity form uses the focused view and falls back to the decor view when nothing has focus.
 */
package com.bririvan.eshop.core.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Soft keyboard (Blankj AndroidUtilCode form). */
public final class KeyboardUtils {

    public static void showSoftInput(View view) {
        // Makes the view able to take focus first, since the keyboard attaches to the focused
        // view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInput(View view) {
        imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        hideSoftInput(view);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
