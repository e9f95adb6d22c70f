package com.bririvan.eshop.core.bean

data class StartAdBean(var ad_pic: String)
