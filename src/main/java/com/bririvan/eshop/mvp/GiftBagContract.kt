/*
 * Contract for a paged list loaded by id, with flags for load-more and refresh.
 */
package com.bririvan.eshop.mvp

interface GiftBagContract {
    interface GiftBagView : BaseView.BaseListView

    interface Presenter : IPresenter<GiftBagView> {
        fun request(page: Int,isLoadmore: Boolean,isRefresh: Boolean,id: String)
    }
}
