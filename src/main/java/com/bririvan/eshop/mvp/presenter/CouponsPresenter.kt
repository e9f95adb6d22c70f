/*
 * Lists coupons of one type, with the first page and later pages fetched by two methods that share
 * the MMApi.queryCoupons request and differ only in which CouponsListView callbacks they use. In
 * both methods a null result is treated the same as an empty page.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.CouponsListContract

class CouponsPresenter(private val c: Context) : BasePresenter<CouponsListContract.CouponsListView>(), CouponsListContract.Presenter {
    /**
     * Every call shows the full-screen loading state, so it suits the first page or a full reload
     * rather than appending.
     */
    override fun getList(type: Int, page: Int) {
        MMApi.queryCoupons(type, page, object : RequestCallBack<List<Any>>() {
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<Any>?, message: String) {
                if (entity != null && !entity.isEmpty()) {
                    mRootView?.showContents(entity)
                } else {
                    mRootView?.showEmpty()
                }
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                mRootView?.showError()
            }
        })
    }

    /**
     * Unlike getList there is no onStart override, so nothing signals loading while the extra page
     * is fetched; an empty or null result ends paging via loadmoreEnd.
     */
    override fun loadMore(type: Int, page: Int) {
        MMApi.queryCoupons(type, page, object : RequestCallBack<List<Any>>() {
            override fun onSuccess(entity: List<Any>?, message: String) {
                if (entity != null && !entity.isEmpty()) {
                    mRootView?.loadmoreComplete(entity)
                } else {
                    mRootView?.loadmoreEnd()
                }
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                mRootView?.loadmoreFiled()
            }
        })

    }
}
