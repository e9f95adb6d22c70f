/*
 * Fetches one page of cash detail records and passes the result to the CashDetailsView, using one
 * set of view states for a first load and another for load-more. Items arrive as List<Any>, so the
 * presenter passes entries straight through without reading them.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.CashDetailsContract

class CashDetailsPresenter(private val c: Context) : BasePresenter<CashDetailsContract.CashDetailsView>(), CashDetailsContract.Presenter {
    override fun request(page: Int, isLoadmore: Boolean) {
        MMApi.queryCashDetails(page,object : RequestCallBack<List<Any>>(){
            override fun onStart() {
                // Only a first load shows the full loading state; paging keeps the current rows on
                // screen.
                if (!isLoadmore) {
                    mRootView?.showLoading()
                }
            }

            override fun onSuccess(entity: List<Any>?, message: String) {
                // An empty page shows the empty state on a first load but ends paging via
                // loadmoreEnd when loading more.
                if (!entity!!.isEmpty()) {
                    if (isLoadmore) {
                        mRootView?.loadmoreComplete(entity)
                    } else {
                        mRootView?.showContents(entity)
                    }
                } else {
                    if (isLoadmore) {
                        mRootView?.loadmoreEnd()
                    } else {
                        mRootView?.showEmpty()
                    }
                }
            }

            override fun onError(exception: Throwable) {
                // The view is told of the failure before handleThrowable runs, the reverse of the
                // order in AddressPresenter.getAddress.
                if (isLoadmore) {
                    mRootView?.loadmoreFiled()
                } else {
                    mRootView?.showError()
                }
                exception.handleThrowable(c)
            }
        })
    }

}
