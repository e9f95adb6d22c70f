/*
 * Goods of a shop. state is the only var, so it can change in place; price, shoppe, earn_money,
 * store and deal counts may be null.
 */
package com.bririvan.eshop.core.bean

data class ShopGoodsBean(val list: List<ListBean>) {

    data class ListBean(
            val goods_id: String,
            val shopgoods_id: String,
            val goods_name: String,
            val pic: String,
            val price: String?,
            val shoppe: String?,
            val earn_money: String?,
            val total_store: String?,
            val deal_nums: String?,
            val add_time: String,
            var state: String
    )
}
