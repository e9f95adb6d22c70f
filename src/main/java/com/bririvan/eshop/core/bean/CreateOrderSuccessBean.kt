package com.bririvan.eshop.core.bean

import java.io.Serializable

data class CreateOrderSuccessBean(
        var unified: List<UnifiedBean>,
        var orders_id: String? = null,
        var sn: String = "",
        var total_price: String = "",
        var balance: String = ""
) : Serializable {

    /** WeChat Pay request data. */
    data class UnifiedBean(
            var appid: String,
            var partnerid: String,
            var prepay_id: String,
            var wxpackage: String,
            var noncestr: String,
            var timestamp: String,
            var sign: String
    ) : Serializable
}
