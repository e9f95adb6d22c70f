/*
 * Hosts a web home page in a WebView and connects it to native screens. The page comes from the
 * "isDev" preference when that is non-empty, otherwise from Constants.BASE_URL. The
 * WebChromeClient watches load progress and posts integer codes to HtmlHandler, which switches the
 * StateView between loading, content and retry. The WebViewClient catches "js" scheme links with
 * authority "bririvan" and, by their "function" query parameter, starts activities or calls the
 * order API. Both clients share isFirstLoad, isError and mLoadedUrl, while hasBack, back, reload
 * and logout let the host drive the page.
 */
package com.bririvan.eshop.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.net.Uri
import android.widget.RadioGroup
import com.github.nukc.stateview.StateView
import com.google.gson.Gson
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.bean.TempOrderBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.network.hasNetwork
import com.bririvan.eshop.core.tools.ALog
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.RegexUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.Utils
import com.bririvan.eshop.ui.activity.AdWebView
import com.bririvan.eshop.ui.activity.FiveOneActivity
import com.bririvan.eshop.ui.activity.GiftBagActivity
import com.bririvan.eshop.ui.activity.GiftbagDetailsActivity
import com.bririvan.eshop.ui.activity.GoodsDetailsActivity
import com.bririvan.eshop.ui.activity.KindActivity
import com.bririvan.eshop.ui.activity.MessageKindActivity
import com.bririvan.eshop.ui.activity.NewLoginActivity
import com.bririvan.eshop.ui.activity.NewSpecialActivity
import com.bririvan.eshop.ui.activity.OrderConfirmActivity
import com.bririvan.eshop.ui.activity.SearchActivity
import com.bririvan.eshop.ui.activity.SeckillActivity
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONArray
import java.lang.ref.WeakReference

class HtmlHomeFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_htmlhome
    }

    /**
     * Set from the "isDev" preference in initViews before any page loads, and read again in
     * onResume and isHomeOrigin, so all three agree on which base is in use.
     */
    private lateinit var baseUrl: String
    /**
     * Lets the loading view and the timeout be armed once per cycle; only the retry button sets it
     * back to true.
     */
    private var isFirstLoad = true
    /**
     * Last URL given to shouldOverrideUrlLoading; while it contains "function", the offline check
     * and onReceivedError are skipped, so a bridge call cannot flip the page to retry. reload()
     * clears it.
     */
    var mLoadedUrl = ""
    /**
     * Set by onReceivedError; once progress reaches 80 it makes the page show retry instead of
     * content, and the retry button clears it.
     */
    var isError = false

    override fun initViews(rootView: View) {
        // The page path is appended directly, so a non-empty value must end with "/". The same
        // choice between preference and constant is made in onResume and isHomeOrigin.
        baseUrl = SPUtils.getInstance().getString("isDev")
        if (baseUrl.length > 0) {
            rootView.findViewById<WebView>(R.id.webview).loadUrl("${baseUrl}default/allpage/index.html")
        } else {
            rootView.findViewById<WebView>(R.id.webview).loadUrl("${Constants.BASE_URL}default/allpage/index.html")
        }


        val webSettings = rootView.findViewById<WebView>(R.id.webview).settings
        // JavaScript must be on for the getUserInfo calls made with evaluateJavascript;
        // LOAD_NO_CACHE makes every load go to the network instead of a cached copy.
        webSettings.javaScriptEnabled = true
        //支持缩放
        webSettings.setSupportZoom(true)
        webSettings.loadWithOverviewMode = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled= true

        rootView.findViewById<WebView>(R.id.webview).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        rootView.findViewById<StateView>(R.id.status).setOnRetryClickListener {
            // Both flags are reset so the next load shows the loading view and arms the 8-second
            // timeout again, and an error from the last attempt does not force retry once more.
            isFirstLoad = true
            isError = false
            reload()
        }
        rootView.findViewById<WebView>(R.id.webview).webChromeClient =
            object : WebChromeClient() {
                /**
                 * 进度条的逻辑也写在这里
                 */
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Runs many times per load and works from view.progress, so the 80 threshold
                    // can be crossed repeatedly and message 200 or 500 may be sent more than once.
                    if (view == null) {
                        return
                    }
                    super.onProgressChanged(view, newProgress)

                    // This check comes before the others, so with no network the page goes
                    // straight to retry unless the last caught URL was a bridge call.
                    if (!hasNetwork(Utils.getApp()) && !mLoadedUrl.contains("function")) {
                        mHandler.sendEmptyMessage(500)
                        return
                    }

                    // A load whose progress jumps past 80 without landing in 10..80 never shows
                    // the loading view and arms no timeout.
                    if (view.progress in 10..80) {
                        if (isFirstLoad) {
                            mHandler.sendEmptyMessage(100)
                            // After 8000 ms the handler shows retry only if progress is still
                            // below 80, so a page that finished in time is left alone.
                            mHandler.sendEmptyMessageDelayed(505, 8000)
                            isFirstLoad = false
                        }
                    }

                    if (view.progress >= 80) {
                        // Clearing history makes canGoBack false, so the login push and navigation
                        // checks below treat the page as the home root; onResume relies on this to
                        // reset the flag.
                        if (SPUtils.getInstance().getBoolean("need_refresh_home")){
                            view.clearHistory()
                            SPUtils.getInstance().put("need_refresh_home",false)
                        }

                        if (SPUtils.getInstance().getBoolean("user_login")){
                            // User id and token are sent only when the page is at the root of its
                            // history and on the same scheme, host and port as the base URL. If
                            // the cached value is not a LoginBean, the cast in mEntity throws.
                            if (!rootView.findViewById<WebView>(R.id.webview).canGoBack() && isHomeOrigin(view.url)) {
                                rootView.findViewById<WebView>(R.id.webview)
                                    .evaluateJavascript("javascript:getUserInfo('" + mEntity.user_id + "','" + mEntity.token + "')") {
                                    }
                            }
                        }

                        if (isError) {
                            mHandler.sendEmptyMessage(500)

                        } else {
                            //只有在主页时才显示底部导航
                            if (view.canGoBack()) {
                                this@HtmlHomeFragment.activity!!.findViewById<RadioGroup>(R.id.group).visibility = View.GONE
                            } else {
                                this@HtmlHomeFragment.activity!!.findViewById<RadioGroup>(R.id.group).visibility = View.VISIBLE
                            }
                            // Code 200 also resumes the timers that 500 or 505 may have paused.
                            mHandler.sendEmptyMessage(200)
                        }
                    }
                }
            }
        rootView.findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                // Stored before parsing so the later progress and error checks can tell a bridge
                // call from a normal load.
                mLoadedUrl = url!!

                val uri = Uri.parse(url)
                // A URL with no scheme is consumed and nothing loads.
                if (uri.scheme.isNullOrEmpty()) {
                    return true
                }
                val scheme = uri.scheme
                if (scheme == "js") {
                    // An unknown authority or function value falls through to return true, so the
                    // link is dropped without any action.
                    when (uri.authority) {
                        "bririvan" -> {
                            when (uri.getQueryParameter("function")) {
                                "gotologin" -> {
                                    T.show(mContext, "请先登录", 2)
                                    NewLoginActivity.start(mContext)
                                }

                                "goInviteDown" -> {
                                    FiveOneActivity.start(mContext)
                                }

                                //跳转分类列表
                                "goCatogryList" -> {
                                    KindActivity.start(mContext)
                                }

                                //确认订单-确认
                                "confirOrderDetai" -> {

                                    // goods_info must be a JSON array; each element is read with
                                    // optString and parsed by Gson into a TempOrderBean. For
                                    // example, a two-object array gives a two-item list, while a
                                    // value that is not a JSON array makes the JSONArray
                                    // constructor throw.
                                    var goods_list = uri.getQueryParameter("goods_info")

                                    ALog.e("dd:" + uri.getQueryParameter("goods_info"))

                                    var list = ArrayList<TempOrderBean>()

                                    val jsonArr = JSONArray(goods_list);

                                    for (i in 0 until jsonArr.length()) {
                                        val json = jsonArr.optString(i)
                                        list.add(
                                            Gson().fromJson(
                                                json.toString(),
                                                TempOrderBean::class.java
                                            )
                                        )
                                    }

                                    // Both callbacks close the loading dialog; on success the cast
                                    // throws if the entity is null.
                                    MMApi.createTempOrder(list,object : RequestCallBack<PreOrderBean>(){
                                        override fun onSuccess(entity: PreOrderBean?, message: String) {
                                            LoadingDialogUtil.closeLoading()
                                            OrderConfirmActivity.start(mContext, entity as PreOrderBean, "", false)
                                        }
                                        override fun onError(exception: Throwable) {
                                            LoadingDialogUtil.closeLoading()
                                            exception.handleThrowable(mContext)
                                        }
                                    })


                                }

                                //跳转商品列表
                                "goGoodsList" -> {
                                    // Each !! throws if value, title or type is missing from the
                                    // link.
                                    NewSpecialActivity.start(mContext, uri.getQueryParameter("value")!!, uri.getQueryParameter("title")!!, uri.getQueryParameter("type")!!)
                                }

                                //跳转礼包列表
                                "goGiftList" -> {
                                    GiftBagActivity.start(mContext)
                                }

                                //轮播图点击
                                "bannerclick" -> {
                                    // A non-empty URL value opens AdWebView; otherwise the value
                                    // is read as a code. For example, "2_15" opens
                                    // NewSpecialActivity with id "15", title "专场" and type "1";
                                    // "4_88" opens goods details for "88"; a value starting with
                                    // "3" opens the gift list. "2_" is tested first and by
                                    // contains, so any value holding it takes that branch, and an
                                    // empty value matches nothing.
                                    val type = uri.getQueryParameter("value")
                                    if (type!!.isNotEmpty() &&  RegexUtils.isURL(type)){
                                        AdWebView.start(mContext,type)
                                    }
                                    else{
                                        if (type.contains("2_")) {//商品列表
                                            NewSpecialActivity.start(mContext,type.split("_")[1],"专场","1")
                                        } else if (type.startsWith("3")) {//礼包列表
                                            GiftBagActivity.start(mContext)
                                        }else if (type.contains("4_")){//商品详情
                                            GoodsDetailsActivity.start(mContext, type.split("_")[1])
                                        }
                                    }

                                }

                                //跳转通知公告列表
                                "goNoticeList" -> {
                                    MessageKindActivity.start(mContext)
                                }

                                //跳转商品详情
                                "goGoodDetail" -> {
                                    GoodsDetailsActivity.start(mContext, uri.getQueryParameter("value")!!)

                                }

                                //跳转礼包详情
                                "buygiftDetailMessage" -> {
                                    // Both child_id and auto_id must be present or !! throws.
                                    GiftbagDetailsActivity.start(mContext, uri.getQueryParameter("child_id")!!, uri.getQueryParameter("auto_id")!!)


                                }

                                //跳转搜索
                                "goGoodSearch" -> {
                                    SearchActivity.start(mContext)
                                }

                                //秒杀进入
                                "goSeckillList" -> {
                                    SeckillActivity.start(mContext)
                                }

                                "reloadWebview" -> {
                                    // Reloads with mLoadedUrl cleared, so the offline and error
                                    // checks apply again.
                                    reload()
                                }
                            }

                        }

                    }
                    // Every "js" scheme link is consumed here and never loaded by the WebView.
                    return true
                } else {
                    // Other schemes keep the WebView's default handling.
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only flags the error; the retry view appears once progress reaches 80. Error
                // codes other than -2, and errors during a bridge call, are ignored.
                if (!mLoadedUrl.contains("function") &&
                    error != null &&
                    error.errorCode == -2
                ) {//未连接到互联网
                    isError = true

                }
            }
        }
    }

    /**
     * Lets the host decide whether a back press moves back in page history.
     */
    fun hasBack(): Boolean {
        return if (webView() != null) {
            webView().canGoBack()
        } else {
            false
        }
    }


    fun back() {
        if (webView() != null) {
            webView().goBack()

        }
    }

    /**
     * Does not reset isFirstLoad, so a reload started here shows no loading view and arms no
     * timeout.
     */
    fun reload() {
        mLoadedUrl = ""
        if (webView() != null) {
            webView().reload()
        }
    }

    /**
     * Sends empty user id and token to the page's getUserInfo to clear its logged-in user.
     */
    fun logout(){
        if (webView() != null) {
            webView().evaluateJavascript("javascript:getUserInfo('','')") {
            }
        }
    }

    override fun getBundle(bundle: Bundle?) {
    }

    override fun onResume() {
        super.onResume()
        // With the flag set and the view ready, the home page is reloaded from a freshly read base
        // URL, and onProgressChanged clears the flag later. If the view is not ready, the else
        // branch clears the flag without reloading.
        if(SPUtils.getInstance().getBoolean("need_refresh_home") && isViewPrepare) {
            baseUrl = SPUtils.getInstance().getString("isDev")
            if (baseUrl.length > 0) {
                webView()?.loadUrl("${baseUrl}default/allpage/index.html")
            } else {
                webView()?.loadUrl("${Constants.BASE_URL}default/allpage/index.html")
            }
        }else{
            SPUtils.getInstance().put("need_refresh_home", false)
        }

    }

    override fun lazyLoad() {
    }

    // Read on each use, so the page gets the user logged in now, not the first one seen.
    private val mEntity: LoginBean
        get() = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean


    private fun webView() = view!!.findViewById<WebView>(R.id.webview)

    /**
     * Compares scheme and host without case and the port exactly, ignoring path. For example, a
     * base without a port gives -1, so a page on the same host with an explicit ":443" gives 443
     * and returns false.
     */
    private fun isHomeOrigin(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val home = Uri.parse(if (baseUrl.length > 0) baseUrl else Constants.BASE_URL)
        val page = Uri.parse(url)
        return page.scheme != null && page.host != null &&
            page.scheme.equals(home.scheme, ignoreCase = true) &&
            page.host.equals(home.host, ignoreCase = true) &&
            page.port == home.port
    }

    /**
     * Created on first use, in the progress callback; it holds the fragment only through a
     * WeakReference so a pending delayed message does not keep it alive.
     */
    private val mHandler by lazy { HtmlHandler(this) }

    companion object {
        /**
         * The bundle is empty, and getBundle ignores whatever it receives.
         */
        fun newInstance(): HtmlHomeFragment {
            val fragment = HtmlHomeFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Maps codes to views: 100 shows loading, 200 resumes timers and shows content, 500 pauses
     * timers if progress is below 80 and always shows retry, and 505 pauses timers and shows retry
     * only when progress is still below 80.
     */
    class HtmlHandler(fragment: HtmlHomeFragment) : Handler() {

        private val mFragment: WeakReference<HtmlHomeFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message?) {
            // A message that arrives after the view is gone (e.g. the 8-second timeout) is dropped.
            val fragment = mFragment.get()?.takeIf { it.view != null } ?: return

            when (msg!!.what) {
                100 -> {
                    fragment.view!!.findViewById<StateView>(R.id.status).showLoading()
                }

                200 -> {
                    if (fragment.webView() != null)
                        fragment.webView().resumeTimers()
                    fragment.view!!.findViewById<StateView>(R.id.status).showContent()
                }
                500 -> {
                    if (fragment.webView() != null)
                        if (fragment.webView().progress < 80)
                            fragment.webView().pauseTimers()

                    fragment.view!!.findViewById<StateView>(R.id.status).showRetry()
                }

                505 -> {
                    if (fragment.webView() != null)
                        if (fragment.webView().progress < 80) {
                            fragment.webView().pauseTimers()
                            fragment.view!!.findViewById<StateView>(R.id.status).showRetry()
                        }
                }

            }
        }

    }
}
