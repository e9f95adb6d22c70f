/*
 * Data holder for one refund reason label, with a mutable flag tracking whether it is selected.
 */
package com.bririvan.eshop.bean

data class RefundReasonBean(var label:String,var isSelected:Boolean) {
}
