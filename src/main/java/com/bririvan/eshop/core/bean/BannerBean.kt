/*
 * A banner ad: picture, link target and alt text; Serializable.
 */
package com.bririvan.eshop.core.bean

import java.io.Serializable

data class BannerBean(val ad_pic: String, val ad_link: String, val ad_alt: String) : Serializable
