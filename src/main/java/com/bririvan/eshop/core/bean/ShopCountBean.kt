package com.bririvan.eshop.core.bean

import java.io.Serializable

data class ShopCountBean(var publish: String, var unpublish: String, var selled: String, var all: String) : Serializable
