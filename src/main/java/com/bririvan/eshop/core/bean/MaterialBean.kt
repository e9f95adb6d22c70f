package com.bririvan.eshop.core.bean

/** pic_url holds comma-separated picture URLs. */
data class MaterialBean(var article_name: String, var article_content: String, var pic_url: String)
