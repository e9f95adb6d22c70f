/*
 * One refund; reply_content and mail_address may be null.
 */
package com.bririvan.eshop.core.bean

data class RefundDetailsBean(
        val sn: String,
        val apply_time: String,
        val refund_money: String,
        val now_status: String,
        val reply_content: String?,
        val mail_address: String?
)
