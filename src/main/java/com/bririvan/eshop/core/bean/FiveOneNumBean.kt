/*
 * Holds an activity's title, memo, date range and invite counts; every field, counts included, is
 * a String.
 */
package com.bririvan.eshop.core.bean

data class FiveOneNumBean(
        var invite_num: String,//现在人数
        val activity_title: String,
        val activity_title_memo: String,
        val activity_start_date: String,
        val activity_end_date: String,
        var receiveable_nums: String,//(receiveable_nums) 新人组成功人数
        var target_num: String//目标人数
)
