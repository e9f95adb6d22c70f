/*
 * A user's balance and earnings totals, as the server sends them.
 */
package com.bririvan.eshop.core.bean

data class BalanceBean(
        val balance: String,
        val frozen_money: String,
        val all_money: String,
        val all_count: String,
        val week_money: String,
        val week_count: String,
        val month_money: String,
        val month_count: String,
        val nonpay: Int,
        val user_info: List<UserInfoBean>,
        val uplevel: String,
        val giftrecord: String
) {
    /**
     * user_info is a list; each entry carries a level and a token.
     */
    data class UserInfoBean(val level: String, val level_name: String, val token: String)
}
