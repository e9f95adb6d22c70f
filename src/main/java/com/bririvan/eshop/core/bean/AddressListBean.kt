/*
 * An address of the address list, with ID card fields; Serializable, so it can be put in a Bundle.
 */
package com.bririvan.eshop.core.bean

import java.io.Serializable

/**
 * Every field has a default, is_default being "0", so a blank one can be built.
 */
data class AddressListBean(
        var auto_id: String = "",
        var consignee: String = "",
        var cellphone: String = "",
        var province: String = "",
        var province_name: String = "",
        var city: String = "",
        var city_name: String = "",
        var areas: String = "",
        var areas_name: String = "",
        var addr: String = "",
        var is_default: String = "0",
        var cn_id: String = "",
        var cn_id_front: String = "",
        var cn_id_bg: String = "",
        var cn_name: String = ""
) : Serializable
