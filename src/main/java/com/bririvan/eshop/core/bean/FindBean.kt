package com.bririvan.eshop.core.bean

import java.io.Serializable

/** Posts of the Find tab: articles and user posts share it, hence the two names of some fields. */
data class FindBean(
        var auto_id: String,
        var id: String,
        var title: String?,
        var article_name: String?,
        var content: String,
        var article_content: String,
        var create_time: String,
        var article_time: String,
        var lookCount: String?,
        var lookcount: String,
        var user_headimg: String?,
        var pic_url: List<String>,
        var goods_id: String?,
        var goods_url: String,
        var goods_name: String,
        var price: String
) : Serializable
