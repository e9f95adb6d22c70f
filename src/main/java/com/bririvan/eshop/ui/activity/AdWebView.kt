/*
 * Opens the URL passed in the "url" extra in a WebView with JavaScript on and caching off. All
 * navigation stays inside the view, and the title bar shows the page title. onPageStarted records
 * the current page URL. The "android" JavaScript bridge uses it so that getLoginUser answers only
 * pages whose host matches the app's server. Back walks the web history before closing, and once a
 * page has loaded, returning to this screen reloads it, for example after NewLoginActivity.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import kotlinx.android.synthetic.main.activity_adwebview.*

class AdWebView : BaseActivity() {

    // Set after the first page finishes and never cleared, so every later onResume reloads.
    private var isWebLoaded = false //web页面是否已加载完成
    // Volatile because JavascriptInterface methods run on a WebView background thread, while this
    // field is written from WebViewClient callbacks.
    @Volatile private var pageUrl = "" //正在显示的页面, js接口只回答应用服务器上的页面

    companion object {

        fun start(c: Context, url: String) {
            val it = Intent(c, AdWebView::class.java)
            it.putExtra("url", url)
            c.startActivity(it)
        }
    }

    override fun getLayoutId() = R.layout.activity_adwebview

    override fun initViews() {
        val url = intent.getStringExtra("url")
        with(webview.settings) {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        //加载url
        webview.loadUrl(url)
        //重写WebviewClient
        webview.webViewClient = object : WebViewClient() {
            // Returning true after loading the link keeps every navigation in this view instead of
            // handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                view!!.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                titlebar.setTitle(view!!.title)
                isWebLoaded = true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                pageUrl = url.orEmpty()
                titlebar.setTitle("加载中...")
            }
        }
        //添加js getId接口
        webview.addJavascriptInterface(JsGetId(), "android")
    }

    /**
     * js交互接口
     */
    inner class JsGetId {
        @JavascriptInterface
        fun getLoginUser(): String {
            // Only a page of the app's own server host (the "isDev" server, else Constants.BASE_URL) is told the user id.
            val home = Uri.parse(SPUtils.getInstance().getString("isDev").ifEmpty { Constants.BASE_URL })
            // Only hosts are compared, ignoring case; scheme, port and path do not matter.
            if (!home.host.equals(Uri.parse(pageUrl).host, ignoreCase = true)) return ""
            val user = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
            val loginFlag = SPUtils.getInstance().getBoolean("user_login")
            // An id is returned only when the login flag is set and the cached user has a
            // non-empty id. If the flag is set but the id is missing, the login screen is opened
            // instead.
            if (loginFlag) {
                if (user != null && !user.user_id.isNullOrEmpty()) {
                    return user.user_id
                } else NewLoginActivity.start(this@AdWebView, 1)
            } else {
                NewLoginActivity.start(this@AdWebView, 1)
            }
            // The page gets an empty string whenever no id can be given.
            return ""
        }
    }

    //监听返回
    override fun onBackPressed() {
        // Steps back through the web history before leaving the activity.
        if (webview.canGoBack())
            webview.goBack()
        else
            super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        if (isWebLoaded)
            webview.reload()
    }
}
