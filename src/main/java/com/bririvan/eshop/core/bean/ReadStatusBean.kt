/*
 * A read_status held as an Int, unlike MessageKindBean's String one.
 */
package com.bririvan.eshop.core.bean

data class ReadStatusBean(val read_status: Int)
