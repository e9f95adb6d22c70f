package com.bririvan.eshop.core.bean

import java.io.Serializable

data class FeedBackBean(
        var title: String?,
        var content: String?,
        var is_reply: String,
        var reply: String,
        val feedback_time: String?
) : Serializable
