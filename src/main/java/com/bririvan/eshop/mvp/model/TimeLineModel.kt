/*
 * Pairs a message text with its date string for one timeline entry.
 */
package com.bririvan.eshop.mvp.model

data class TimeLineModel(
    var message: String,
    var date: String
)
