/*
 * Contract for settings covering cache, notifications, version and logout; the presenter returns
 * cache size and version as strings, and the view also has setters for both.
 */
package com.bririvan.eshop.mvp

interface SettingContract {
    interface SettingView : BaseView {
        fun setCacheSize(size: String)
        fun isNotifyEnable(enable:Boolean)
        fun cleanSuccess()
        fun setVersionCode(versionCode: String)
        fun logout()
    }

    interface Presenter : IPresenter<SettingView> {
        fun deleteCache()
        fun setNotify(enable: Boolean)
        fun queryNotify()
        fun getCacheSize(): String
        fun getVersionCode(): String
        fun clearUserInfo()
    }
}
