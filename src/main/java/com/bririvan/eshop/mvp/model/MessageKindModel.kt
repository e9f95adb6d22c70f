/*
 * Holds one message entry: an Int icon plus time, content, status and title strings.
 */
package com.bririvan.eshop.mvp.model

data class MessageKindModel(
    var icon: Int,
    var time: String,
    var content: String,
    var status: String,
    var title: String
)
