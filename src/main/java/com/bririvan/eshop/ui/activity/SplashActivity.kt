/*
 * Runs the launch sequence. A background thread applies any stored "isDev" base domain and waits
 * 800 ms, then checkToken runs on the UI thread. If a cached login is rejected with code 301 or
 * 302, it opens Home logged out. Otherwise it asks for camera and storage permissions. On grant,
 * jump() sets push state and opens Home plus the Guide or Ad screen. On denial, a dialog either
 * retries, finishes, or sends the user to system settings, whose return with request code 5 asks
 * again.
 */
package com.bririvan.eshop.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import cn.jpush.android.api.JPushInterface
import com.google.gson.JsonSyntaxException
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.bririvan.eshop.R
import com.bririvan.eshop.TokenError
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.MsgException
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.TokenWatcher
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.tencent.bugly.beta.Beta
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.json.JSONException
import java.net.SocketTimeoutException
import kotlin.concurrent.thread

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This flag means launching this activity only brought an already running task to the
        // front, so the splash flow is skipped and the existing screens stay as they were.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
    }

    override fun initViews() {
        immersionBar.statusBarDarkFont(true, 0.2f).fitsSystemWindows(false).init()

        // Registered before checkToken sends any request.
        TokenWatcher.get().tokenException = TokenError(this)
        // Preferences are read and the sleep runs off the main thread, and UI work is posted back
        // with runOnUiThread.
        thread {
            val string = SPUtils.getInstance().getString("isDev")
            // An empty value leaves the global domain unchanged.
            if (string.isNotEmpty()) {
                RetrofitUrlManager.getInstance().setGlobalDomain(string)
                runOnUiThread {
                    // Warn when running against the development server
                    if (string == "https://203.0.113.10/") {
                        T.show(this, "is development environment", 2)
                    }
                }
            }
            // setGlobalDomain already ran earlier on this same thread, so the request made by
            // checkToken uses the overridden domain.
            SystemClock.sleep(800)
            runOnUiThread {
                checkToken()
            }
        }
    }


    @SuppressLint("CheckResult")
    fun checkToken() {
        // A patch download is started when more than 600,000 ms (10 minutes) have passed since the
        // stored "tinker_patch_download_time".
        val entity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
        if (System.currentTimeMillis() - SPUtils.getInstance()
                .getLong("tinker_patch_download_time") > 10 * 60 * 1000
        ) Beta.downloadPatch()
        // A cached LoginBean exists, so the server is asked whether its token is still valid
        // before continuing.
        if (entity != null) {
            // The response body is ignored, and any success just moves on to the permission
            // request.
            MMApi.checkToken(object : RequestCallBack<String>() {
                override fun onSuccess(t: String?, msg: String) {
                    setPermission()
                }

                @SuppressLint("NewApi")
                override fun onError(ex: Throwable) {
                    if (ex is MsgException) {
                        // Codes 301 and 302 send the user, logged out, straight to the home screen, bypassing
                        // the permission request and the guide and ad screens.
                        if (ex.code == "301" || ex.code == "302") {
                            SPUtils.getInstance().put("user_login", false)
                            HomeActivity.start(this@SplashActivity)
                            AppManager.removeActivity(this@SplashActivity)
                            finish()
                        } else {
                            setPermission()
                        }
                    } else {
                        // Timeouts and unparseable responses still let the user continue. For any
                        // other non-MsgException error, this method only calls handleThrowable and
                        // opens no screen.
                        if (ex is SocketTimeoutException || ex is JSONException || ex is JsonSyntaxException) {
                            setPermission()
                        }
                        ex.handleThrowable(this@SplashActivity)
                    }
                }

            }
            )

        } else {
            // With no cached user, the flag is cleared and the user continues as logged out.
            SPUtils.getInstance().put("user_login", false)
            setPermission()
        }
    }

    private fun jump() {
        // Push resumes only when "notify_enable" is explicitly true, and a missing key stops push.
        if (SPUtils.getInstance().getBoolean("notify_enable", false)) {
            JPushInterface.resumePush(this)
        } else {
            JPushInterface.stopPush(this)
        }
        // When "is_first" is not true, Guide is started after Home so it sits on top. Otherwise Ad
        // is shown over Home only if a "start_ad" bitmap is cached.
        if (!SPUtils.getInstance().getBoolean("is_first")) {
            HomeActivity.start(this)
            GuideActivity.start(this)
        } else {
            HomeActivity.start(this)
            val bmp = CacheDiskUtils.getInstance().getBitmap("start_ad")
            if (bmp != null) {
                AdActivity.start(this)
            }
        }
        // Finishing removes the splash, so Back from Home does not return to it.
        finish()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The code 5 matches start(5) in the settings route, so permissions are checked again
        // after returning from settings.
        if (requestCode == 5) {
            setPermission()
        }
    }


    fun setPermission() {
        AndPermission.with(this).runtime()
            .permission(
                Permission.Group.CAMERA,
                Permission.Group.STORAGE
            )
            .onGranted { jump() }
            .onDenied { permissions ->
                if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                    // When permissions were permanently denied, the runtime prompt cannot appear
                    // again, so the only route is the system settings page.
                    XPopup.Builder(this).dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false).asConfirm(
                            "",
                            "为了保证APP正常运行,我们需要相机和读取权限,是否到设置中打开?",
                            OnConfirmListener {
                                AndPermission.with(this).runtime().setting()
                                    .start(5)
                            },
                            OnCancelListener { finish() }
                        )
                        .show()

                } else {
                    // When permissions were denied without that flag, confirming calls
                    // setPermission again and repeats the loop until the user grants or cancels.
                    XPopup.Builder(this).dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false).asConfirm(
                            "",
                            "为了APP的正常运行请打开相机和读取权限",
                            OnConfirmListener {
                                setPermission()
                            },
                            OnCancelListener { finish() }
                        )
                        .show()
                }
            }.start()
    }

    override fun getLayoutId(): Int = R.layout.activity_splash
}
