/*
 * Wraps one goods_number string, a var that can be reassigned after construction.
 */
package com.bririvan.eshop.core.bean

data class ShopAddSuccessBean(
        var goods_number: String
)
