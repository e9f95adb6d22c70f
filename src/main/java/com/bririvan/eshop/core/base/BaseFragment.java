/*
 * Pages load their data lazily: lazyLoad runs at most once per view, and only when the view exists
 * and the user-visible hint is true. Whichever of onViewCreated and setUserVisibleHint sees both
 * conditions first triggers it. loadOnce guards the call with hasLoaded, and onDestroyView clears
 * both flags so a recreated view loads again.
 */
package com.bririvan.eshop.core.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Lazy-loading fragment: lazyLoad() runs once the view exists and the page is visible. */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected boolean isViewPrepare;
    /**
     * True once lazyLoad has run for the current view.
     */
    private boolean hasLoaded;

    public boolean isViewPrepare() {
        return isViewPrepare;
    }

    protected abstract int getLayoutRes();

    protected abstract void getBundle(Bundle bundle);

    protected abstract void initViews(View rootView);

    protected abstract void lazyLoad();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; getBundle is called only when some were set.
        if (getArguments() != null) getBundle(getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewPrepare = true;
        initViews(view);
        // Covers the case where the hint became true before the view existed.
        if (getUserVisibleHint()) loadOnce();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isViewPrepare) loadOnce();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewPrepare = false;
        // Cleared so the next view loads again once it is shown.
        hasLoaded = false;
    }

    private void loadOnce() {
        if (hasLoaded) return;
        hasLoaded = true;
        lazyLoad();
    }
}
