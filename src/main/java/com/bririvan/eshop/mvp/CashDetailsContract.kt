/*
 * Contract for a paged list whose presenter requests a page or appends one.
 */
package com.bririvan.eshop.mvp

interface CashDetailsContract {
    interface CashDetailsView : BaseView.BaseListView

    interface Presenter : IPresenter<CashDetailsView> {
        fun request(page: Int,isLoadmore:Boolean)
    }
}
