/*
 * A priced order before it is placed: its goods, the coupons that apply, and the price, freight,
 * coupon saving and total. need_idcard defaults to "0", and the amounts default to empty strings.
 * All the classes here are Serializable, the nested ones too, and each goods line carries its
 * number as a String.
 */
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
            val distribute_id: String,
            val coupon_name: String,
            val coupon_type: String,
            val derate: String,
            val discount: String,
            val image_normal: String
    ) : Serializable
}
