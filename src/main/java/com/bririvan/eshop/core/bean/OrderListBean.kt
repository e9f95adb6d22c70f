/*
 * One order of the order list, with its refund state and goods. The order itself is not
 * Serializable, but its goods and attributes are, so those can be serialized on their own.
 * refund_status is an Int, while now_status is a String.
 */
package com.bririvan.eshop.core.bean

import java.io.Serializable

data class OrderListBean(
        val order_id: String,
        val is_wx_order: String,
        val create_time: String,
        val status_name: String,
        val cost: String?,
        val now_status: String,
        val refund_status: Int,
        val refund_id: String,
        val express_url: String,
        val goods_list: List<GoodsListBean>
) {
    data class GoodsListBean(
            val orders_id: String,
            val goods_pic: String,
            val goods_name: String,
            val goods_price: String?,
            val goods_number: String,
            val attr: List<AttrBean>
    ) : Serializable

    data class AttrBean(val attr: String, val attrvalue: String) : Serializable
}
