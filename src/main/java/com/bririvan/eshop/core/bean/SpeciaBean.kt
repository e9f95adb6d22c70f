package com.bririvan.eshop.core.bean

/** Goods list of a group, brand or category. */
data class SpeciaBean(var data: List<DataBean>) {

    data class DataBean(
            var id: String,
            var auto_id: String,
            var pic: List<String>,
            var ismygoods: Int,
            var total_store: String?,
            var selected: Boolean,
            var minPriceGoods: MinPriceGoodsBean
    ) {
        data class MinPriceGoodsBean(
                var auto_id: String,
                var goods_name: String,
                var user_price: String?,
                var shoppe: String?,
                var market_price: String,
                var sn: String,
                var wholesale_price: String,
                var mail_type: String,
                var mail_type_name: String,
                var earn_money: String?,
                var attr: List<AttrBean>?
        )

        data class AttrBean(var attr_name: String?, var attr_content: List<AttrContentBean>?)

        data class AttrContentBean(var content: String)
    }
}
