/*
 * Carries a non-success status code and its message as an IOException.
 */
package com.bririvan.eshop.core.network

import java.io.IOException

class MsgException(val code: String, message: String) : IOException(message)
