package com.bririvan.eshop.core.bean

/** A coupon is shown as its picture. */
data class CouponsListBean(var image: String)
