/*
 * One order in full: status, times, address, costs, express, serial numbers and its goods, each
 * goods with attribute name-value pairs. cost and express may be null, and so may a goods picture.
 */
package com.bririvan.eshop.core.bean

data class OrderDetailsBean(
        val status_name: String,
        val create_time: String,
        val consignee: String,
        val cellphone: String,
        val address: String,
        val now_status: String,
        val cost: String?,
        val coupon_save_money: String,
        val express: String?,
        val sn: String,
        val pay_sn: String,
        val pay_time: String,
        val goods_list: List<GoodsListBean>
) {
    data class GoodsListBean(
            val goods_pic: String?,
            val goods_name: String,
            val goods_price: String,
            val goods_number: String,
            val attr: List<AttrBean>
    )

    data class AttrBean(val attr: String, val attrvalue: String)
}
