/*
 * An address split into name, mobile, province, city and county ids and names, and the detail.
 */
package com.bririvan.eshop.core.bean

data class SmartParseBean(
        val name: String,
        val mobile: String,
        val province_id: String,
        val province_name: String,
        val city_id: String,
        val city_name: String,
        val county_id: String,
        val county_name: String,
        val detail: String
)
