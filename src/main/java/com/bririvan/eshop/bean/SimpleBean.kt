/*
 * Mutable key-value pair of strings; as a data class, equality and hashing compare both fields.
 */
package com.bririvan.eshop.bean

data class SimpleBean(var key:String,var value:String) {
}
