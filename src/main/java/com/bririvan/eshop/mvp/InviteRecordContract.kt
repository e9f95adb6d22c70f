package com.bririvan.eshop.mvp

/**
 * Paged list of invite records for one id.
 */
interface InviteRecordContract {
    interface InviteRecordView : BaseView.BaseListView

    interface Presenter : IPresenter<InviteRecordView> {
        /**
         * The flags choose between refresh, load-more and first-load callbacks.
         */
        fun getList(id: String, page: Int, isRefresh: Boolean, isLoadmore: Boolean)
        fun refresh(id: String)
        fun loadmore(id: String, page: Int)
    }
}
