package com.bririvan.eshop.core.bean

data class SmartParseBean(
        var name: String,
        var mobile: String,
        var province_id: String,
        var province_name: String,
        var city_id: String,
        var city_name: String,
        var county_id: String,
        var county_name: String,
        var detail: String
)
