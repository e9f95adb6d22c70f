/*
 * Contract for a shopping cart: updateSum and the view's changeNum both take a row position and a
 * quantity.
 */
package com.bririvan.eshop.mvp

interface ShoppingCarContract {
    interface ShoppingCarView : BaseView.BaseListView {
        fun changeNum(position: Int, num: Int)
    }

    interface Presenter : IPresenter<ShoppingCarView> {
        fun request()
        fun updateSum(position: Int, num: Int, id: String)
        fun pay()
        fun delete()
    }
}
