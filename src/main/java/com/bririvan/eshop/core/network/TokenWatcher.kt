/*
 * Process-wide holder for one TokenException handler, created on the first get() and reused
 * afterwards. Setting tokenException replaces any earlier handler.
 */
package com.bririvan.eshop.core.network

class TokenWatcher {

    var tokenException: TokenException? = null

    companion object {
        private var instance: TokenWatcher? = null
        fun get(): TokenWatcher{
            if (instance == null) {
                instance = TokenWatcher()
            }
            return instance!!
        }
    }

}
