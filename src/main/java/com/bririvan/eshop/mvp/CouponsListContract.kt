/*
 * Contract for a coupon list whose presenter loads or appends a page for each type.
 */
package com.bririvan.eshop.mvp

interface CouponsListContract {
    interface CouponsListView : BaseView.BaseListView

    interface Presenter : IPresenter<CouponsListView> {
        fun getList(type: Int, page: Int)
        fun loadMore(type: Int, page: Int)
    }
}
