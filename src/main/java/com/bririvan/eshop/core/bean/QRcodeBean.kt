/*
 * Wraps a single url string in a mutable data class.
 */
package com.bririvan.eshop.core.bean

data class QRcodeBean(
        var url: String
)
