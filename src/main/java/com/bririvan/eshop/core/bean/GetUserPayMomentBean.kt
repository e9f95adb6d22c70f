package com.bririvan.eshop.core.bean

data class GetUserPayMomentBean(
        var tread_type: String,
        var tread_type_name: String,
        var update_time: String?,
        var symbol: String,
        var update_money: String?,
        var nickname: String?
)
