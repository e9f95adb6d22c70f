package com.bririvan.eshop.core.bean

/** pic_url holds comma-separated picture URLs. */
data class MaterialBean(val article_name: String, val article_content: String, val pic_url: String)
