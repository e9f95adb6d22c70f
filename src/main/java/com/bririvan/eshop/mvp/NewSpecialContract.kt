/*
 * Contract for goods lists: getBrand, getList and getThridList share one paged signature with id,
 * refresh, load-more and status, and getSearch pages by keyword. add and addSuccess both take a
 * row position.
 */
package com.bririvan.eshop.mvp

interface NewSpecialContract {
    interface NewSpecialNew : BaseView.BaseListView {
        fun addSuccess(s: String, position: Int)
    }

    interface Presenter : IPresenter<NewSpecialNew> {
        fun getBrand(page: Int, id: String, isRefresh: Boolean, isLoadmore: Boolean,status:String)
        fun getList(page: Int, id: String, isRefresh: Boolean, isLoadmore: Boolean,status:String)
        fun getThridList(page: Int,id: String, isRefresh: Boolean, isLoadmore: Boolean,status:String)

        fun getSearch(page: Int,keyword: String,isLoadmore: Boolean)
        fun add(goods_id: String, position: Int)
    }
}
