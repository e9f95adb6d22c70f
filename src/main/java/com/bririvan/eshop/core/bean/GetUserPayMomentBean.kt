/*
 * One balance change: its type, sign symbol, amount, time and nickname, some of them nullable.
 */
package com.bririvan.eshop.core.bean

data class GetUserPayMomentBean(
        val tread_type: String,
        val tread_type_name: String,
        val update_time: String?,
        val symbol: String,
        val update_money: String?,
        val nickname: String?
)
