package com.bririvan.eshop.core.bean

data class OrderDetailsBean(
        var status_name: String,
        var create_time: String,
        var consignee: String,
        var cellphone: String,
        var address: String,
        var now_status: String,
        var cost: String?,
        var coupon_save_money: String,
        var express: String?,
        var sn: String,
        var pay_sn: String,
        var pay_time: String,
        var goods_list: List<GoodsListBean>
) {
    data class GoodsListBean(
            var goods_pic: String?,
            var goods_name: String,
            var goods_price: String,
            var goods_number: String,
            var attr: List<AttrBean>
    )

    data class AttrBean(var attr: String, var attrvalue: String)
}
