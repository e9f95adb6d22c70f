package com.bririvan.eshop.core.bean

import java.io.Serializable

data class OrderListBean(
        var order_id: String,
        var is_wx_order: String,
        var create_time: String,
        var status_name: String,
        var cost: String?,
        var now_status: String,
        var refund_status: Int,
        var refund_id: String,
        var express_url: String?,
        var goods_list: List<GoodsListBean>
) {
    data class GoodsListBean(
            var orders_id: String,
            var goods_pic: String,
            var goods_name: String,
            var goods_price: String?,
            var goods_number: String,
            var attr: List<AttrBean>?
    ) : Serializable

    data class AttrBean(var attr: String, var attrvalue: String) : Serializable
}
