/*
 * Loads the shopping cart through MMApi into the view and sends quantity changes for single cart
 * rows. request shows loading, then empty, contents or error. updateSum changes the row on screen
 * only after the server accepts the new count.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.ShoppingCarContract

class ShopCarPresenter(private val c: Context) : BasePresenter<ShoppingCarContract.ShoppingCarView>(), ShoppingCarContract.Presenter {

    override fun request() {
        MMApi.queryShopCar(object : RequestCallBack<List<*>>() {
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<*>?, message: String) {
                // A null body is handled the same way as an empty cart.
                if (entity.isNullOrEmpty()) {
                    mRootView?.showEmpty()
                } else {
                    mRootView?.showContents(entity!!)
                }
            }

            override fun onError(exception: Throwable) {
                mRootView?.showError()
                handleThrowable(exception, c)
            }
        })
    }

    override fun delete() {

    }

    override fun updateSum(position: Int, num: Int, id: String) {
        // There is no onStart override, so a count change shows no loading state. On failure
        // changeNum is not called, so the row keeps its old count.
        MMApi.updateShopNum(id, num, object : RequestCallBack<String>() {
            override fun onSuccess(entity: String?, message: String) {
                mRootView?.changeNum(position, num)
            }

            override fun onError(exception: Throwable) {
                T.show(c, "修改失败,请重试")
            }
        })
    }

    override fun pay() {

    }

}
