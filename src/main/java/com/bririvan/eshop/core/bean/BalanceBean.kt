package com.bririvan.eshop.core.bean

data class BalanceBean(
        var balance: String,
        var frozen_money: String,
        var all_money: String,
        var all_count: String,
        var week_money: String,
        var week_count: String,
        var month_money: String,
        var month_count: String,
        var nonpay: Int,
        var user_info: List<UserInfoBean>,
        var uplevel: String,
        var giftrecord: String
) {
    data class UserInfoBean(var level: String, var level_name: String, var token: String)
}
