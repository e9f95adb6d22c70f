/*
 * Loads the full category list and shows it through the view with loading, empty and error states.
 * The callback is kept in fRequest so detachView can cancel it.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.FristKindBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.KindContract

class KindPresenter(private val c: Context) : BasePresenter<KindContract.KindView>(), KindContract.Presenter {

    lateinit var fRequest: RequestCallBack<List<FristKindBean>>

    override fun requestFrist() {
        fRequest = object : RequestCallBack<List<FristKindBean>>() {
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<FristKindBean>?, message: String) {
                // isNullOrEmpty smart-casts entity to non-null in the else branch, which lets
                // firstSuccess take it. Null and an empty list both show the empty state.
                if (entity.isNullOrEmpty()) mRootView?.showEmpty() else mRootView?.firstSuccess(entity)
            }

            override fun onError(exception: Throwable) {
                mRootView?.showError()
                exception.handleThrowable(c)
            }
        }
        MMApi.getAllCategoryList(fRequest)
    }

    override fun requestSecond() {
    }

    override fun detachView() {
        // The guard skips cancelling when requestFrist was never called, because reading an
        // unassigned lateinit field throws.
        if (::fRequest.isInitialized) fRequest.cancelRequest()
        super.detachView()
    }
}
