/*
 * Contract for a searchable list; calls through this interface get an empty keyword by default,
 * and deleteSuccess takes a position like delete.
 */
package com.bririvan.eshop.mvp

interface FindContract {
    interface FindView : BaseView.BaseListView {
        fun deleteSuccess(position: Int)
    }

    interface Presenter : IPresenter<FindView> {
        fun fresh()
        fun delete(id: String, position: Int)
        fun loadmore(page: Int, keyword: String = "")
        fun request(page: Int, keyword: String = "")
    }
}
