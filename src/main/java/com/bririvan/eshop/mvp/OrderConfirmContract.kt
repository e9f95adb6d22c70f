/*
 * Contract for order confirmation, whose view shows either the default address or the add-address
 * state.
 */
package com.bririvan.eshop.mvp

interface OrderConfirmContract {
    interface OrderConfrimView : BaseView {
        fun showAddressAdd()
        fun showDefultAddress()
    }

    interface Presenter : IPresenter<OrderConfrimView> {
        fun getDefultAddress()
    }
}
