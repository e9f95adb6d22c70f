package com.bririvan.eshop.core.bean

import java.io.Serializable

data class BannerBean(var ad_pic: String, var ad_link: String, var ad_alt: String) : Serializable
