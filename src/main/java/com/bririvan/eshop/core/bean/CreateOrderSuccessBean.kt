/*
 * Reply to creating an order: payment data in unified, plus the order's own fields.
 */
package com.bririvan.eshop.core.bean

import java.io.Serializable

/**
 * When built without these arguments, each one copies the matching field of unified's first entry,
 * so unified must not be empty then, or construction throws.
 */
data class CreateOrderSuccessBean(
        val unified: List<UnifiedBean>,
        val orders_id: String? = unified[0].orders_id,
        val sn: String = unified[0].sn,
        val total_price: String = unified[0].total_price,
        val balance: String = unified[0].balance
) : Serializable {

    /** WeChat Pay request data; a seckill order's reply (MMService.seckillOrder) carries the order's fields beside it. */
    data class UnifiedBean(
            val appid: String,
            val partnerid: String,
            val prepay_id: String,
            val wxpackage: String,
            val noncestr: String,
            val timestamp: String,
            val sign: String,
            val orders_id: String? = null,
            val sn: String = "",
            val total_price: String = "",
            val balance: String = ""
    ) : Serializable
}
