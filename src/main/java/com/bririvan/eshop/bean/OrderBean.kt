/*
 * Data holder pairing a string value with a flag for whether to show an arrow.
 */
package com.bririvan.eshop.bean

data class OrderBean(var value:String,var showArrow:Boolean) {
}
