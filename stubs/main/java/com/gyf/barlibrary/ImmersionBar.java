// Stand-in for ImmersionBar 2.3.x (com.gyf.barlibrary): the status-bar calls this app makes.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private Activity activity;
    private int color = Color.TRANSPARENT;
    private boolean darkFont;
    private float alpha;
    private boolean fits;
    private boolean keyboard;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns a fresh instance on each call, where the library reuses one per activity, so
     * settings never carry over and init must close the same chain.
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(int colorRes) {
        color = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    /** alpha darkens the bar where the system cannot draw dark icons (before API 23). */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        this.alpha = alpha;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fits = fits;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboard = enable;
        return this;
    }

    public void init() {
        // Does nothing below API 21, where the library also styles the bar on API 19 and 20
        // through translucent-status flags.
        if (activity == null || Build.VERSION.SDK_INT < 21) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int bar = fits ? color : Color.TRANSPARENT;
        if (!fits) flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (darkFont && Build.VERSION.SDK_INT >= 23) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else if (darkFont) bar = blendBlack(bar, alpha);
        window.setStatusBarColor(bar);
        window.getDecorView().setSystemUiVisibility(flags);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fits);
            content.getChildAt(0).requestApplyInsets();
        }
        if (keyboard) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void destroy() {
        activity = null;
    }

    private static int blendBlack(int c, float a) {
        float k = 1 - a;
        return Color.argb(Math.max(Color.alpha(c), (int) (a * 255)), (int) (Color.red(c) * k),
                (int) (Color.green(c) * k), (int) (Color.blue(c) * k));
    }
}
