/*
 * Contract for a feedback list whose presenter refreshes, requests a page or loads more.
 */
package com.bririvan.eshop.mvp

interface FeedBackListContract {
    interface FeedBackListView : BaseView.BaseListView

    interface Presenter : IPresenter<FeedBackListView> {
        fun refresh()
        fun request(page: Int)
        fun loadMore(page: Int)
    }
}
