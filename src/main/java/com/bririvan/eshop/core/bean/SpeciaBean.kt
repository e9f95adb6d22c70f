/*
 * Each DataBean is one goods with its pictures, ismygoods as a mutable Int, its stock and the
 * minPriceGoods summary. The summary's user_price, shoppe, earn_money and attr may be null, and so
 * may total_store. AttrBean pairs a name, which may be null, with its contents. SearchResultBean
 * and SpecialBean reuse this shape.
 */
package com.bririvan.eshop.core.bean

/** Goods list of a group, brand or category. */
data class SpeciaBean(val data: List<DataBean>) {

    data class DataBean(
            val id: String,
            val auto_id: String,
            val pic: List<String>,
            var ismygoods: Int,
            val total_store: String?,
            val selected: Boolean,
            val minPriceGoods: MinPriceGoodsBean
    ) {
        data class MinPriceGoodsBean(
                val auto_id: String,
                val goods_name: String,
                val user_price: String?,
                val shoppe: String?,
                val market_price: String,
                val sn: String,
                val wholesale_price: String,
                val mail_type: String,
                val mail_type_name: String,
                val earn_money: String?,
                val attr: List<AttrBean>?
        )

        data class AttrBean(val attr_name: String?, val attr_content: List<AttrContentBean>)

        data class AttrContentBean(val content: String)
    }
}
