/*
 * Single-method hook held by TokenWatcher for reporting token errors.
 */
package com.bririvan.eshop.core.network

interface TokenException {
    fun onTokenError()
}
