/*
 * Attaches and detaches a view; the in variance lets a presenter for a base view serve any
 * subtype.
 */
package com.bririvan.eshop.mvp

interface IPresenter<in V: BaseView> {
    fun attachView(mRootView: V)
    fun detachView()
}
