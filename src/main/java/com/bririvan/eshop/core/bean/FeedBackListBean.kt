package com.bririvan.eshop.core.bean

/** The feedback list's items are FeedBackBean. */
typealias FeedBackListBean = FeedBackBean
