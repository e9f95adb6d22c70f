/*
 * Backs the settings screen: reports the app version name and the size of the
 * image_manager_disk_cache folder under the cache directory, deletes that folder, and keeps the
 * login and notification flags in shared preferences; view callbacks are skipped when no view is
 * attached.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context
import com.bririvan.eshop.core.tools.FileUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.SettingContract

class SettingPresenter(val c: Context) : BasePresenter<SettingContract.SettingView>(), SettingContract.Presenter {

    override fun getVersionCode(): String {
        val packageManager = c.packageManager
        val packageInfo = packageManager.getPackageInfo(c.packageName, 0)
        return packageInfo.versionName
    }

    override fun getCacheSize(): String {
        val image_manager_disk_cache = c.cacheDir.toString() + "/image_manager_disk_cache"
        return FileUtils.getDirSize(image_manager_disk_cache)
    }

    override fun deleteCache() {
        // deleteDir runs on the calling thread, so cleanSuccess fires only after it returns.
        mRootView?.showLoading()
        val image_manager_disk_cache = c.cacheDir.toString() + "/image_manager_disk_cache"
        FileUtils.deleteDir(image_manager_disk_cache)
        mRootView?.cleanSuccess()
    }

    override fun clearUserInfo() {
        // Only the login flag is reset; other stored values stay.
        SPUtils.getInstance().put("user_login", false)
        mRootView?.logout()
    }

    override fun queryNotify() {
        mRootView?.isNotifyEnable(SPUtils.getInstance().getBoolean("notify_enable"))
    }

    override fun setNotify(enable: Boolean) {
        SPUtils.getInstance().put("notify_enable", enable)
    }
}
