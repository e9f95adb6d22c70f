/*
 * Fetches the address list and picks the default address for the order. The view is then told
 * either to show that address or to ask for a new one.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context
import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.OrderConfirmContract

class OrderConfirmPresenter(private val c: Context) : BasePresenter<OrderConfirmContract.OrderConfrimView>(), OrderConfirmContract.Presenter {
    /** The delivery address of the order: the default one, or the one picked in the address list. */
    var address: AddressListBean? = null

    override fun getDefultAddress() {
        MMApi.getAddressList(1, object : RequestCallBack<List<AddressListBean>>() {
            override fun onSuccess(entity: List<AddressListBean>?, message: String) {
                // The first entry with is_default "1" is kept. With none, or with a null list,
                // address becomes null and showAddressAdd is called. showDefultAddress takes no
                // argument, so the chosen address reaches the view only through this field.
                address = entity?.firstOrNull { it.is_default == "1" }
                if (address == null) mRootView?.showAddressAdd() else mRootView?.showDefultAddress()
            }

            override fun onError(exception: Throwable) {
                handleThrowable(exception, c)
            }
        })
    }
}
