/*
 * Holds one comment as strings; only photo is nullable, and four fields are var.
 */
package com.bririvan.eshop.core.bean

data class CommentBean(
        var auto_id: String,
        var nickname: String,
        var add_time: String,
        var content: String,
        val user_id: String,
        val photo: String?,
        val cellphone: String
)
