/*
 * Contract for a list keyed by a type string: getPid reports a pid with a booking flag, a time and
 * another flag, and the list supports refresh and load-more.
 */
package com.bririvan.eshop.mvp

interface SeckillContract {
    interface SeckillListView : BaseView.BaseListView {
        fun getPidSuccess(pid: String, isbook: Boolean, time: Long, flag: Boolean)
        fun getPidFailed()
    }

    interface Presenter : IPresenter<SeckillListView> {
        fun getPid(type: String)
        fun getList(page: Int, type: String, isRefresh: Boolean,isLoadmore: Boolean)
        fun refresh(type: String)
        fun loadmore(page: Int, type: String)
    }
}
