/*
 * One feedback entry with its reply state; title and content may be null.
 */
package com.bririvan.eshop.core.bean

import java.io.Serializable

data class FeedBackBean(
        val title: String?,
        val content: String?,
        val is_reply: String,
        val reply: String,
        val feedback_time: String
) : Serializable
