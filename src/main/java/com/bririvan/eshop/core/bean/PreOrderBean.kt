package com.bririvan.eshop.core.bean

import java.io.Serializable

data class PreOrderBean(
        var goods_list: List<GoodsListBean>,
        var available_coupon: List<AvailableCouponBean>,
        var goods_price: String = "",
        var freight: String = "",
        var coupon_save_money: String = "",
        var total_price: String = "",
        var need_idcard: String = "0"
) : Serializable {

    /** attr is sent back as the server gave it. */
    data class GoodsListBean(var auto_id: String, var goods_number: String, var attr: List<Any>?,
            var goods_name: String = "", var goods_pic: String = "", var user_price: String = "") : Serializable

    data class AvailableCouponBean(
            var distribute_id: String,
            var coupon_name: String,
            var coupon_type: String,
            var derate: String,
            var discount: String,
            var image_normal: String
    ) : Serializable
}
