package com.bririvan.eshop.core.bean

data class MessageDetailsBean(var send_time: String, var title: String, var content: String)
