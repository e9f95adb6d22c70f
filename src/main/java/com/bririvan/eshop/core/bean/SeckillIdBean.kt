package com.bririvan.eshop.core.bean

data class SeckillIdBean(var auto_id: String, var start_time: String, var end_time: String, var is_book: String)
