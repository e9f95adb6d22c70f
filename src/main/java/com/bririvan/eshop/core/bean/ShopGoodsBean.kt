package com.bririvan.eshop.core.bean

data class ShopGoodsBean(var list: List<ListBean>) {

    data class ListBean(
            var goods_id: String,
            var shopgoods_id: String,
            var goods_name: String,
            var pic: String,
            var price: String?,
            var shoppe: String?,
            var earn_money: String?,
            var total_store: String?,
            var deal_nums: String?,
            var add_time: String,
            var state: String
    )
}
