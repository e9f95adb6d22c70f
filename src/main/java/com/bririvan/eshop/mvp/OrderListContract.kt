/*
 * Contract for an order list filtered by a status string, with refresh and paged loading.
 */
package com.bririvan.eshop.mvp

interface OrderListContract {
    interface OrderListView : BaseView.BaseListView

    interface Presenter : IPresenter<OrderListView> {
        fun refresh(status: String)
        fun getList(page: Int, status: String, isLoadmore: Boolean)
    }
}
