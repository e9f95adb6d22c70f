package com.bririvan.eshop.core.bean

data class RefundDetailsBean(
        var sn: String,
        var apply_time: String,
        var refund_money: String,
        var now_status: String,
        var reply_content: String?,
        var mail_address: String?
)
