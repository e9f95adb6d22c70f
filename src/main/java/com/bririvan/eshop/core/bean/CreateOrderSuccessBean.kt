package com.bririvan.eshop.core.bean

import java.io.Serializable

data class CreateOrderSuccessBean(
        val unified: List<UnifiedBean>,
        val orders_id: String? = null,
        val sn: String = "",
        val total_price: String = "",
        val balance: String = ""
) : Serializable {

    /** WeChat Pay request data. */
    data class UnifiedBean(
            val appid: String,
            val partnerid: String,
            val prepay_id: String,
            val wxpackage: String,
            val noncestr: String,
            val timestamp: String,
            val sign: String
    ) : Serializable
}
