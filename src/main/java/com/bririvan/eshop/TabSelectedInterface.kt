/*
 * Callback through which TabHelper reports the requested sort value.
 */
package com.bririvan.eshop

interface TabSelectedInterface {
    fun onSelectedTab(position:Int)
}
