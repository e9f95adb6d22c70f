package com.bririvan.eshop.core.bean

data class GiftHistoryBean(
        var goods_name: String,
        var total_fee: String,
        var add_time: String?,
        var main_pic: String,
        var express_url: String
)
