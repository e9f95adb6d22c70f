/*
 * True only when there is an active network and it reports itself connected; a null network counts
 * as none.
 */
package com.bririvan.eshop.core.network

import android.content.Context
import android.net.ConnectivityManager

fun hasNetwork(context: Context): Boolean {
    val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    return info != null && info.isConnected
}
