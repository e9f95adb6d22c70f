/*
 * Request failures become user messages here: a MsgException shows the server's text, timeouts,
 * refused connections and unknown hosts share one fixed message, parse errors get another, and
 * anything else gets a general one.
 */
package com.bririvan.eshop.core.network

import android.content.Context
import com.bririvan.eshop.core.tools.ALog
import com.bririvan.eshop.core.tools.T
import com.google.gson.JsonParseException
import org.json.JSONException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The app's error reporter: status 301/302 (token invalid) goes to TokenWatcher's TokenException,
 * everything else is logged and, if showToast, toasted.
 */
fun handleThrowable(e: Throwable, context: Context, showToast: Boolean = true) {
    ALog.e(e.toString())
    // Token errors return before the showToast check, so showToast does not matter for them; if no
    // listener is set, nothing more happens.
    if (e is MsgException && (e.code == "301" || e.code == "302")) {
        TokenWatcher.get().tokenException?.onTokenError()
        return
    }
    if (!showToast) return
    val msg = when (e) {
        is MsgException -> e.message ?: ""
        is SocketTimeoutException, is ConnectException, is UnknownHostException -> "网络连接失败,请检查网络后重试"
        is JsonParseException, is JSONException -> "数据解析错误"
        else -> "请求失败,请重试"
    }
    T.show(context, msg, 3)
}
