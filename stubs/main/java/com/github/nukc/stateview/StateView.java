// Stand-in for StateView 1.x (com.github.nukc.stateview): an empty placeholder view that, on showLoading/showEmpty/
// showRetry, inflates base_loading/base_empty/base_retry into its parent in its own place; only the members this app
// calls, plus the getter of the retry listener that FindFragment's property assignment needs.
package com.github.nukc.stateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririvan.eshop.R;

public class StateView extends View {
    private View emptyView, retryView, loadingView;
    private OnRetryClickListener onRetryClickListener;

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setWillNotDraw(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        onRetryClickListener = listener;
    }

    public OnRetryClickListener getOnRetryClickListener() {
        return onRetryClickListener;
    }

    public void showContent() {
        show(null);
    }

    public View showEmpty() {
        if (emptyView == null) emptyView = inflate(R.layout.base_empty);
        return show(emptyView);
    }

    public View showRetry() {
        if (retryView == null) {
            retryView = inflate(R.layout.base_retry);
            retryView.setOnClickListener(v -> {
                if (onRetryClickListener != null) onRetryClickListener.onRetryClick();
            });
        }
        return show(retryView);
    }

    public View showLoading() {
        if (loadingView == null) loadingView = inflate(R.layout.base_loading);
        return show(loadingView);
    }

    private View show(View shown) {
        for (View view : new View[]{emptyView, retryView, loadingView}) {
            if (view != null) view.setVisibility(view == shown ? VISIBLE : GONE);
        }
        return shown;
    }

    private View inflate(int layoutRes) {
        ViewGroup parent = (ViewGroup) getParent();
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        view.setClickable(true);
        parent.addView(view, parent.indexOfChild(this), copy(getLayoutParams()));
        return view;
    }

    /** The placeholder's own layout params, copied: a parent keeps per-child state in them. */
    private static ViewGroup.LayoutParams copy(ViewGroup.LayoutParams params) {
        try {
            return params.getClass().getConstructor(params.getClass()).newInstance(params);
        } catch (ReflectiveOperationException e) {
            return new ViewGroup.LayoutParams(params);
        }
    }

    public interface OnRetryClickListener {
        void onRetryClick();
    }
}
