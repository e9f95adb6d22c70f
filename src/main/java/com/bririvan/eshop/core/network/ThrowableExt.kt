package com.bririvan.eshop.core.network

import android.content.Context

/** Extension form of handleThrowable (kept in its own file: both forms are called). */
fun Throwable.handleThrowable(context: Context) = handleThrowable(this, context)
