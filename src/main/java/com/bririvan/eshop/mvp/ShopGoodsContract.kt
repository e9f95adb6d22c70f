/*
 * Contract for a shop's goods list with an optional keyword; updateGoods takes a position, as do
 * the view's controlSuccess and deleteSuccess.
 */
package com.bririvan.eshop.mvp

interface ShopGoodsContract {
    interface ShopGoodsView : BaseView.BaseListView {
        fun controlSuccess(position: Int)
        fun deleteSuccess(position: Int)
    }

    interface Presenter : IPresenter<ShopGoodsView> {
        fun updateGoods(id: String, state: String, position: Int)
        fun getList(page: Int, isRefresh: Boolean, isLoadmore: Boolean, keyword: String = "")

    }
}
