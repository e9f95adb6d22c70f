/*
 * Holds an address label, its value and a default-address flag.
 */
package com.bririvan.eshop.mvp.model

data class AddressModel(
    /**
     * 标签
     */
    var label:String,
    /**
     * 值
     */
    var value:String,
    /**
     * 是否默认地址
     */
    var isDefult:Boolean
)
