/*
 * Contract for a message list selected by a type string, with refresh, first page and load-more.
 */
package com.bririvan.eshop.mvp

interface MessageListContract {
    interface MessageListView : BaseView.BaseListView

    interface Presenter : IPresenter<MessageListView> {
        fun refresh(type: String)
        fun getList(type: String, page: Int)
        fun loadMore(type: String, page: Int)
    }
}
