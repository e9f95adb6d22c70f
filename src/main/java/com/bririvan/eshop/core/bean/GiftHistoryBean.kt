/*
 * One gift record: goods, fee, time, picture and express URL.
 */
package com.bririvan.eshop.core.bean

data class GiftHistoryBean(
        val goods_name: String,
        val total_fee: String,
        val add_time: String?,
        val main_pic: String,
        val express_url: String
)
