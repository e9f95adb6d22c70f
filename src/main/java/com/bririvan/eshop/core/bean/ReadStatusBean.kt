package com.bririvan.eshop.core.bean

data class ReadStatusBean(var read_status: Int)
