package com.bririvan.eshop.core.ui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** WebView set up for H5 pages: JavaScript, DOM storage, pages fitted to the screen width. */
class Html5Webview(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // A wide viewport with overview mode zooms the page out to fit the screen width.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
    }
}
