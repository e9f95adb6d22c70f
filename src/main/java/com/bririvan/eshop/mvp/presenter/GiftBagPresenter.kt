/*
 * Requests one page of ten items for a group id and routes the result to the view. It picks
 * callbacks by whether the call is a first load, a load-more or a refresh. The latest callback is
 * kept so detachView can cancel its request.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.GiftBagContract

/**
 * Gift bags of one goods group, page by page; the flags pick first load, load-more or refresh callbacks.
 */
class GiftBagPresenter(private val c: Context) : BasePresenter<GiftBagContract.GiftBagView>(), GiftBagContract.Presenter {

    /**
     * Replaced on each request, and only the newest one is cancelled on detach.
     */
    lateinit var requestcb: RequestCallBack<SpeciaBean>

    override fun request(page: Int, isLoadmore: Boolean, isRefresh: Boolean, id: String) {
        requestcb = object : RequestCallBack<SpeciaBean>() {
            override fun onStart() {
                if (!isLoadmore && !isRefresh) mRootView?.showLoading()
            }

            override fun onSuccess(entity: SpeciaBean?, message: String) {
                // Load-more is checked first, so its flag wins over refresh. For example, an empty
                // load-more page calls loadmoreEnd, while an empty refresh passes the empty list
                // to refreshSuccess and then shows the empty state.
                val data = entity!!.data
                when {
                    isLoadmore -> if (data.isEmpty()) mRootView?.loadmoreEnd() else mRootView?.loadmoreComplete(data)
                    data.isEmpty() -> { if (isRefresh) mRootView?.refreshSuccess(data); mRootView?.showEmpty() }
                    isRefresh -> mRootView?.refreshSuccess(data)
                    else -> mRootView?.showContents(data)
                }
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                when {
                    isLoadmore -> mRootView?.loadmoreFiled()
                    isRefresh -> mRootView?.refreshError()
                    else -> mRootView?.showError()
                }
            }
        }
        MMApi.getForward_1(page, 10, id, "1", requestcb)
    }

    override fun detachView() {
        super.detachView()
        if (::requestcb.isInitialized) requestcb.cancelRequest()
    }
}
