/*
 * Goods counts of a shop by state; Serializable.
 */
package com.bririvan.eshop.core.bean

import java.io.Serializable

data class ShopCountBean(val publish: String, val unpublish: String, val selled: String, val all: String) : Serializable
