// Stand-in for XPopup 1.x's com.lxj.xpopup.core.BasePopupView: a full-window view laid over the activity's
// decor view, with a dimmed backdrop, its content (getImplLayoutId) placed by gravity, fade in and out.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.XPopup;

public abstract class BasePopupView extends FrameLayout {
    protected final FrameLayout contentView;
    private boolean dismissOnTouchOutside = true;
    private boolean dismissOnBackPressed = true;
    private boolean created;
    private boolean dismissing;

    protected BasePopupView(Context context, int gravity, int width) {
        super(context);
        setBackgroundColor(0x80000000);
        contentView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int max = getMaxHeight();
                if (max > 0) heightSpec = MeasureSpec.makeMeasureSpec(
                        Math.min(max, MeasureSpec.getSize(heightSpec)), MeasureSpec.AT_MOST);
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        contentView.setClickable(true);
        addView(contentView, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) dismiss();
        });
        setFocusableInTouchMode(true);
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed) dismiss();
            return true;
        });
    }

    public void setDismissRules(boolean onTouchOutside, boolean onBackPressed) {
        dismissOnTouchOutside = onTouchOutside;
        dismissOnBackPressed = onBackPressed;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    protected void onCreate() {
    }

    public BasePopupView show() {
        if (getParent() != null) return this;
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentView, true);
            onCreate();
        }
        ((ViewGroup) ((Activity) c).getWindow().getDecorView())
                .addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dismissing = false;
        requestFocus();
        setAlpha(0f);
        // Every popup fades in and out here, where the library animates by type, for example
        // sliding bottom popups up and scaling centred ones.
        animate().alpha(1f).setDuration(XPopup.getAnimationDuration()).start();
        return this;
    }

    public void dismiss() {
        dismissWith(null);
    }

    /** Removes the popup once the fade-out ends, then runs {@code after}. */
    public void dismissWith(Runnable after) {
        if (getParent() == null || dismissing) return;
        dismissing = true;
        animate().alpha(0f).setDuration(XPopup.getAnimationDuration()).withEndAction(() -> {
            ((ViewGroup) getParent()).removeView(this);
            if (after != null) after.run();
        }).start();
    }
}
