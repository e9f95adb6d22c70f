package com.bririvan.eshop.core.bean

import java.io.Serializable

data class PreOrderBean(
        val goods_list: List<GoodsListBean>,
        val available_coupon: List<AvailableCouponBean>
) : Serializable {

    /** attr is sent back as the server gave it. */
    data class GoodsListBean(val auto_id: String, val goods_number: String, val attr: List<Any>?) : Serializable

    data class AvailableCouponBean(
            val distribute_id: String,
            val coupon_name: String,
            val coupon_type: String,
            val derate: String,
            val discount: String,
            val image_normal: String
    ) : Serializable
}
