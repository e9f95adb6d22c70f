/*
 * Loads a paged order list for one status through MMApi and routes each outcome to the attached
 * view. getList serves both the first load and later pages, and isLoadmore picks between
 * full-screen states (loading, empty, contents, error) and load-more footer states. refresh
 * reloads page 1 on its own and reports only refresh success or error. Every view call goes
 * through mRootView?, so results that arrive after the view is gone are dropped.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.OrderListContract

class OrderListPresenter(private val c: Context) : BasePresenter<OrderListContract.OrderListView>(), OrderListContract.Presenter {

    override fun getList(page: Int, status: String, isLoadmore: Boolean) {
        MMApi.getOrderList(status, page, object : RequestCallBack<List<*>>() {
            override fun onStart() {
                // Only the first load shows the loading state, so a load-more keeps the current
                // list on screen.
                if (!isLoadmore) {
                    mRootView?.showLoading()
                }
            }

            override fun onSuccess(entity: List<*>?, message: String) {
                if (entity.isNullOrEmpty()) {
                    if (isLoadmore) {
                        // empty data, load last page
                        mRootView?.loadmoreEnd()
                    } else {
                        // never have data
                        mRootView?.showEmpty()
                    }
                } else {
                    if (isLoadmore) {
                        // entity is non-empty in this branch, so the !! cannot fail.
                        mRootView?.loadmoreComplete(entity!!)
                    } else {
                        mRootView?.showContents(entity!!)
                    }
                }
            }

            override fun onError(exception: Throwable) {
                if (isLoadmore) {
                    mRootView?.loadmoreFiled()
                } else {
                    mRootView?.showError()
                }
                handleThrowable(exception, c)
            }
        })
    }

    override fun refresh(status: String) {
        // There is no onStart override here, so a refresh shows no loading state.
        MMApi.getOrderList(status, 1, object : RequestCallBack<List<*>>() {
            override fun onSuccess(entity: List<*>?, message: String) {
                // A null body is refreshed as an empty list, so the refresh control still stops.
                mRootView?.refreshSuccess(entity ?: emptyList<Any>())
            }

            override fun onError(exception: Throwable) {
                mRootView?.refreshError()
                handleThrowable(exception, c)
            }
        })
    }
}
