package com.bririvan.eshop.core.bean

/** One line of a pre-order request (goods_json). */
data class TempOrderBean(val goods_id: String, val goods_number: String)
