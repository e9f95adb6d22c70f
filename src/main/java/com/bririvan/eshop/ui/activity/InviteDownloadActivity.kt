/*
 * Shows the invite-friends web page and bridges it to native sharing. initViews reads the user's
 * recommendation code, loads the page, and passes the code to the page's userInfo script each time
 * a load finishes. Links with scheme "js" and authority "bririvan" are intercepted: their url
 * parameter becomes shareUrl and opens the share dialog. The dialog's buttons then share that link
 * to Wechat, WechatMoments or QQ. Back steps through web history before closing the screen.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.tools.ALog
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.ui.DrawableTextView
import com.bririvan.eshop.core.ui.TitleBar
import com.bririvan.eshop.ui.widget.ShareDialog
import kotlinx.android.synthetic.main.activity_invitedownload.*

class InviteDownloadActivity : BaseActivity() {
    // Set at the top of initViews, before any page load, so onPageFinished can always read it.
    private lateinit var mInviteCode: String

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, InviteDownloadActivity::class.java))
        }
    }

    // Written by shouldOverrideUrlLoading just before the dialog is shown, and read by the dialog
    // callback when it builds ShareParams, so each share uses the latest intercepted link.
    var shareUrl = ""

    // Built on first use, which is the first intercepted share link; the QQ button is made visible
    // on it.
    private val shareDialog: ShareDialog by lazy {
        ShareDialog(this).apply {
            findViewById<DrawableTextView>(R.id.qq).visibility = View.VISIBLE
            // plat 1, 2 and 3 select Wechat friends, Moments and QQ; any other value shares
            // nothing and leaves the dialog open.
            shareBtnClicked = { plat, _ ->
                val sp = Platform.ShareParams().apply {
                    shareType = Platform.SHARE_WEBPAGE
                    title = "好友邀请您加入好物商城"
                    text = "好的东西值得分享,在好物商城一起轻轻松松代购赚钱!"
                    url = shareUrl
                    imageUrl = "http://www.shop.example/default/icon.png"
                    titleUrl = shareUrl
                }
                when (plat) {
                    1 -> {//微信好友
                        val hashMap = HashMap<String, Any>()
                        hashMap.put("BypassApproval", false)
                        ShareSDK.setPlatformDevInfo(Wechat.NAME, hashMap)
                        ShareSDK.getPlatform(Wechat.NAME).share(sp)
                        dismiss()
                    }

                    2 -> {//微信朋友圈
                        ShareSDK.getPlatform(WechatMoments.NAME).share(sp)
                        dismiss()
                    }

                    3 -> {//QQ
                        ShareSDK.getPlatform(QQ.NAME).share(sp)
                        dismiss()
                    }

                }
            }
        }
    }


    override fun initViews() {
        // When the "user_login" flag is set, the cached "user_entity" must be a LoginBean with at
        // least one user_info entry, or the cast or the index throws.
        mInviteCode = if (SPUtils.getInstance().getBoolean("user_login")) {
            (CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean).user_info.user_info[0].recommendation_code
        } else {
            "null"
        }

        ALog.e(Constants.BASE_URL)
        ALog.e("default/allpage/invitefriend.html")

        // A non-empty "isDev" preference replaces Constants.BASE_URL as the base; the page path is
        // appended to it directly, with no separator added.
        val url = SPUtils.getInstance().getString("isDev")
        if (url.length > 0) {
            webview.loadUrl(url + "default/allpage/invitefriend.html")
        } else {
            webview.loadUrl(Constants.BASE_URL + "default/allpage/invitefriend.html")
        }
        // Reloading fires onPageFinished again, so the code is sent to the page once more.
        titlebar.setOnRightClickListener(object : TitleBar.OnRightClickListener {
            override fun onClick(view: View) {
                webview.reload()
            }
        })

        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val parseUrl = Uri.parse(url)
                if (parseUrl.scheme.equals("js")){
                    if (parseUrl.authority.equals("bririvan")){
                        shareUrl = parseUrl.getQueryParameter("url")
                        shareDialog.show()
                    }
                }else{
                    view!!.loadUrl(url)
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Both branches call the same script. A code of ABC gives
                // javascript:userInfo('ABC'); evaluateJavascript is only used from KitKat on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webview.evaluateJavascript("javascript:userInfo('${mInviteCode ?: "null"}')") {}
                } else {
                    webview.loadUrl("javascript:userInfo('${mInviteCode ?: "null"}')")
                }
            }

        }

    }

    // Back walks the WebView history first and only closes the activity when there is no page left
    // to go back to.
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invitedownload
    }

}
