/*
 * Loads the user's address list page by page and sends delete and set-default requests for single
 * addresses through MMApi. Each request passes an anonymous RequestCallBack whose onStart,
 * onSuccess and onError update the attached AddressListView. The view is reached through mRootView
 * with safe calls, so results that arrive while no view is attached are dropped.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.AddressListContract
import com.bririvan.eshop.mvp.BasePresenter

class AddressPresenter(val c: Context) :
        BasePresenter<AddressListContract.AddressListView>(), AddressListContract.Presenter {
    /**
     * isloadmore picks between the full-screen loading, content, empty and error states for a
     * first load, or the load-more states when a further page is appended.
     */
    override fun getAddress(page: Int, isloadmore: Boolean) {
        MMApi.getAddressList(page, object : RequestCallBack<List<AddressListBean>>() {
            override fun onStart() {
                // Load-more shows no loading state, so the current list stays on screen while the
                // next page is fetched.
                if (!isloadmore) mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<AddressListBean>?, message: String) {
                // An empty page means "no addresses" on a first load but "no further pages" when
                // loading more.
                if (!entity!!.isEmpty()) {
                    if (isloadmore) mRootView?.loadmoreComplete(entity) else mRootView?.showContents(entity)
                } else {
                    if (isloadmore) mRootView?.loadmoreEnd() else mRootView?.showEmpty()
                }
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                if (isloadmore) mRootView?.loadmoreFiled() else mRootView?.showError()
            }
        })
    }

    /**
     * position is never sent to the server; it is handed back to the view so it can update the
     * matching row.
     */
    override fun deleteAddress(id: String, position: Int) {
        MMApi.deleteAddress(id, object : RequestCallBack<String>() {
            override fun onStart() {
                LoadingDialogUtil.showLoadingDialog(c, "正在请求网络...")
            }

            override fun onSuccess(entity: String?, message: String) {
                T.show(c,message)
                mRootView?.deleteSuccess(position)
                LoadingDialogUtil.closeLoading()
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                LoadingDialogUtil.closeLoading()
                mRootView?.deleteFailed()
            }
        })
    }

    override fun setDefultAddress(id: String, position: Int) {
        MMApi.setDefultAddress(id,object :RequestCallBack<String>(){
            override fun onStart() {
                LoadingDialogUtil.showLoadingDialog(c,"正在请求网络..")
            }

            // Unlike deleteAddress, the dialog is closed before the toast and the view update.
            override fun onSuccess(entity: String?, message: String) {
                LoadingDialogUtil.closeLoading()
                T.show(c,message)
                mRootView?.setDefultSuccess(position)
            }

            override fun onError(exception: Throwable) {
                LoadingDialogUtil.closeLoading()
                exception.handleThrowable(c)
                mRootView?.setDefultFailed(position)
            }
        })
    }
}
