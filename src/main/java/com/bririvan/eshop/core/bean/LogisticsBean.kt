package com.bririvan.eshop.core.bean

data class LogisticsBean(var traces: MutableList<TracesBean>?) {
    data class TracesBean(var acceptStation: String, var acceptTime: String)
}
