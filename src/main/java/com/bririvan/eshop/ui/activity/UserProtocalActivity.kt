/*
 * Shows a web page with a title. start() packs "url" and "title" extras, initViews loads the url
 * and sets the title bar text, and the title bar's right button reloads the page.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebViewClient
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.ui.Html5Webview
import com.bririvan.eshop.core.ui.TitleBar

class UserProtocalActivity : BaseActivity() {

    override fun initViews() {
        if (intent.hasExtra("url")) {
            // Without a "url" extra, no page is loaded, and the title is whatever getStringExtra
            // returns.
            findViewById<Html5Webview>(R.id.webview).loadUrl(intent.getStringExtra("url"))
        }
        findViewById<TitleBar>(R.id.titlebar).setTitle(intent.getStringExtra("title"))
        findViewById<TitleBar>(R.id.titlebar).setOnRightClickListener(TitleBar.OnRightClickListener { findViewById<Html5Webview>(R.id.webview).reload() })
        val webview = findViewById<Html5Webview>(R.id.webview)
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing the links to an external browser.
        webview.webViewClient = object : WebViewClient(){}
    }

    companion object {
        fun start(c: Context, url: String, title: String) {
            c.startActivity(
                Intent(
                    c,
                    UserProtocalActivity::class.java
                ).putExtra("url", url).putExtra("title", title)
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_userprotocal
}
