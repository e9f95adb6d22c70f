/*
 * The picture of a start ad, given as ad_pic.
 */
package com.bririvan.eshop.core.bean

data class StartAdBean(val ad_pic: String)
