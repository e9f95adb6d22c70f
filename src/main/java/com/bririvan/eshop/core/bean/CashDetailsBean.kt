package com.bririvan.eshop.core.bean

data class CashDetailsBean(
        var bank_name: String,
        var card_number: String,
        var cash_out: String,
        var create_time: String,
        var now_status: String
)
