/*
 * Contract for a goods detail screen whose presenter loads an item by id, adds it, reads its cart
 * count and adds a quantity to the cart.
 */
package com.bririvan.eshop.mvp

interface GoodsDetailsContract {
    interface GoodsDetailsView : BaseView {
        fun addSuccess(message: String)
        fun addShopcarSuccess(number: String)
        fun showCarNum(num:String,hasThisGoods: Boolean)

    }

    interface Presenter : IPresenter<GoodsDetailsView> {
        fun getData(goods_id: String)
        fun add(goods_id: String)
        fun getShoppCarNum(goods_id: String)
        fun addShopCar(id:String,num:String)
    }
}
