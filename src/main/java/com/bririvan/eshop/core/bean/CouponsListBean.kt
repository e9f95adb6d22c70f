package com.bririvan.eshop.core.bean

/** A coupon is shown as its picture. */
data class CouponsListBean(val image: String)
