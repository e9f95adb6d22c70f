/*
 * Lets a RequestCallBack ask its current observer to cancel the request.
 */
package com.bririvan.eshop.core.network

interface OnRequestCancelListener {
    fun onCancel()
}
