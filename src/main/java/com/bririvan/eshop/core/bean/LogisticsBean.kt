/*
 * Tracking steps of a shipment; traces may be null.
 */
package com.bririvan.eshop.core.bean

data class LogisticsBean(val traces: MutableList<TracesBean>?) {
    data class TracesBean(val acceptStation: String, val acceptTime: String)
}
