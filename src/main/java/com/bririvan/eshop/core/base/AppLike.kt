/*
 * Delegate that Tinker's loader creates to run the application's startup. onBaseContextAttached
 * runs first and installs MultiDex and then Tinker through Bugly Beta. onCreate then sets up
 * logging, the SMS SDK, crash handling, popup timing, push, the X5 web core, a Qiniu UploadManager
 * kept in the companion, and Bugly hot update with its upgrade dialog and patch listeners. A
 * successful patch download saves its time to SPUtils, and each move to the background closes the
 * Meiqia service. The shared uploadManager can only be used once onCreate has run.
 */
package com.bririvan.eshop.core.base

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.multidex.MultiDex
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.lxj.xpopup.XPopup
import com.bririvan.eshop.core.R
import com.bririvan.eshop.core.tools.ALog
import com.bririvan.eshop.core.tools.AppFrontBackHelper
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.CrashUtils
import com.bririvan.eshop.core.tools.PathUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.Utils
import com.meiqia.core.MQManager
import com.mob.MobSDK
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.interfaces.BetaPatchListener
import com.tencent.bugly.beta.ui.UILifecycleListener
import com.tencent.smtt.sdk.QbSdk
import com.tencent.tinker.entry.DefaultApplicationLike
import kotlin.concurrent.thread

class AppLike(
    application: Application, tinkerFlags: Int, tinkerLoadVerifyFlag: Boolean,
    applicationStartElapsedTime: Long, applicationStartMillisTime: Long,
    tinkerResultIntent: Intent
) : DefaultApplicationLike(
    application, tinkerFlags, tinkerLoadVerifyFlag,
    applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent
) {
    companion object {
        // 七牛上传管理
        lateinit var uploadManager: UploadManager
    }
    /**
     * Platform path separator, used to build the crash-log directory path.
     */
    private val FILE_SEP = System.getProperty("file.separator")

    override fun onCreate() {
        super.onCreate()
        Utils.init(application)
        //ALog初始化
        val config = ALog.getConfig()
            .setLogSwitch(true)// 设置 log 总开关，包括输出到控制台和文件
            .setSingleTagSwitch(true)
            .setConsoleSwitch(true)
        // Tag that ALog puts in front of every log line.
        config.setGlobalTag("美盟")
        //短信验证码SDK
        MobSDK.init(application)
        //异常退出
        CrashUtils.init(PathUtils.getInternalAppFilesPath() + FILE_SEP + "crashLog" + FILE_SEP,
            object : CrashUtils.OnCrashListener {
                // Toast needs a Looper, so the new thread prepares one and loops. Meanwhile the
                // crashing thread sleeps 2500 ms so the message can appear before every activity
                // is finished.
                override fun onCrash(message: String?, throwable: Throwable?) {
                    //碰到崩溃异常提示
                    thread {
                        Looper.prepare()
                        T.show(application, "很抱歉,应用出现异常,即将退出.", 3)
                        Looper.loop()
                    }
                    SystemClock.sleep(2500)
                    AppManager.finishAllActivity()
                }
            })
        //自定义弹窗背景渐变时长
        XPopup.setAnimationDuration(300)
        //极光推送
        JPushInterface.setDebugMode(false)    // 关闭调试日志
        JPushInterface.init(application)     // 初始化 JPush

        //x5内核初始化
        QbSdk.initX5Environment(application, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(p0: Boolean) {
            }

            override fun onCoreInitFinished() {
                ALog.e("X5初始化完成")
            }
        })

        //七牛云 上传初始化管理
        val configuration = Configuration.Builder().connectTimeout(15).zone(FixedZone(arrayOf(System.getProperty("eshop.qiniu_host", "127.0.0.1:8080")))).build()

        uploadManager = UploadManager(configuration)

        //腾讯bugly热更新
        Bugly.setIsDevelopmentDevice(application.applicationContext, true)
        Beta.canNotifyUserRestart = true
        Beta.autoInit = true
        Beta.canAutoPatch = true
        // Patches are applied automatically once they are downloaded, but the download itself is
        // not automatic; the upgrade check at startup is off as well.
        Beta.canAutoDownloadPatch = false
        Beta.enableNotification = true
        // The upgrade dialog inflates the app's own popup_updata layout instead of Bugly's default
        // one.
        Beta.upgradeDialogLayoutId = R.layout.popup_updata
        Beta.autoCheckUpgrade = false
        Beta.enableNotification = true
        Beta.upgradeDialogLifecycleListener = object : UILifecycleListener<UpgradeInfo?> {
            override fun onCreate(p0: Context?, p1: View?, p2: UpgradeInfo?) {
            }

            override fun onStart(p0: Context?, p1: View?, p2: UpgradeInfo?) {
            }

            override fun onResume(p0: Context?, p1: View?, p2: UpgradeInfo?) {
                // Blanks the cancel button's label each time the dialog resumes; p1!! throws if no
                // view is passed.
                p1!!.findViewById<TextView>(R.id.beta_cancel_button).text = ""
            }

            override fun onPause(p0: Context?, p1: View?, p2: UpgradeInfo?) {
            }

            override fun onStop(p0: Context?, p1: View?, p2: UpgradeInfo?) {
            }

            override fun onDestroy(p0: Context?, p1: View?, p2: UpgradeInfo?) {
            }

        }

        Beta.betaPatchListener = object : BetaPatchListener {
            override fun onPatchReceived(p0: String?) {
            }

            override fun onDownloadReceived(p0: Long, p1: Long) {
            }

            override fun onDownloadSuccess(p0: String?) {
                ALog.d("tinker,补丁下载成功!")
                // Stores the epoch-millis time of each successful patch download under the key
                // tinker_patch_download_time.
                SPUtils.getInstance().put("tinker_patch_download_time",System.currentTimeMillis())
            }

            override fun onDownloadFailure(p0: String?) {
                ALog.d("tinker,补丁下载失败!")
            }

            override fun onApplySuccess(p0: String?) {
                ALog.d("tinker,补丁合并成功!")
            }

            override fun onApplyFailure(p0: String?) {
                ALog.d("tinker,补丁合并失败!")
            }

            override fun onPatchRollback() {
                ALog.d("tinker,补丁回滚!")
            }

        }
        // Runs after every Beta option and listener above is set; the final false turns off Bugly
        // debug mode.
        Bugly.init(application, "YOUR_BUGLY_APP_ID", false)

        //关闭后台美洽服务
        AppFrontBackHelper().register(application, object : AppFrontBackHelper.OnAppStatusListener {
            override fun onFront() {

            }

            // Called on each switch to the background, so the Meiqia service is closed every time
            // the app leaves the foreground.
            override fun onBack() {
               MQManager.getInstance(application).closeMeiqiaService()
            }

        })

    }

    /**
     * Runs before onCreate. MultiDex is installed first so classes in secondary dex files can
     * load, then Beta.installTinker sets up patch loading for this delegate.
     */
    override fun onBaseContextAttached(base: Context?) {
        super.onBaseContextAttached(base)
        //腾讯bugly热更新
        MultiDex.install(base)
        Beta.installTinker(this)

    }

    /**
     * Registers activity lifecycle callbacks on the wrapped Application, since this delegate is
     * not an Application itself.
     */
    fun registerActivityLifecycleCallback(callbacks: Application.ActivityLifecycleCallbacks) {
        application.registerActivityLifecycleCallbacks(callbacks)
    }

}
