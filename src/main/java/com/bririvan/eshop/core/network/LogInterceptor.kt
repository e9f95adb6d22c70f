/*
 * OkHttp interceptor that writes each exchange to ALog.
 */
package com.bririvan.eshop.core.network

import com.bririvan.eshop.core.tools.ALog
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each request's URL and the response's code and body. */
class LogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        ALog.d("--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        // peekBody copies at most 1 MiB (1 shl 20 = 1048576 bytes) without consuming the body, so
        // the caller still reads all of it.
        ALog.d("<-- ${response.code()} ${request.url()} ${response.peekBody(1L shl 20).string()}")
        return response
    }
}
