/*
 * Contract for a paged invite list keyed by id, with refresh, load-more and a general getList that
 * takes both flags.
 */
package com.bririvan.eshop.mvp

interface InviteRecordContract {
    interface InviteRecordView : BaseView.BaseListView

    interface Presenter : IPresenter<InviteRecordView> {
        /**
         * withHead chooses between the refresh and first-load callbacks.
         */
        fun getList(id: String, page: Int, needLoadingAnim: Boolean, withHead: Boolean)
        fun refresh(id: String)
        fun loadmore(id: String, page: Int)
    }
}
