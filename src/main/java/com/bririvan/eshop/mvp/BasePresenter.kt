/*
 * Holds the attached view between attachView and detachView. Afterwards mRootView is null, so view
 * calls through ?. are skipped.
 */
package com.bririvan.eshop.mvp

open class BasePresenter<V : BaseView> : IPresenter<V> {

    var mRootView: V? = null

    override fun attachView(mRootView: V) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        mRootView = null
    }
}
