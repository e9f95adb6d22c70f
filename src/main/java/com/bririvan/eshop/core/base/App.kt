/*
 * Tinker entry application: the loader builds AppLike from the class-name string passed to the
 * superclass, and onCreate stores this instance for static access.
 */
package com.bririvan.eshop.core.base

import com.tencent.tinker.loader.app.TinkerApplication
import com.tencent.tinker.loader.shareutil.ShareConstants

open class App : TinkerApplication(
    ShareConstants.TINKER_ENABLE_ALL, "com.bririvan.eshop.core.base.AppLike",
    "com.tencent.tinker.loader.TinkerLoader", false
) {

    companion object {
        /**
         * Stays null until onCreate runs.
         */
        var mContext: App? = null

    }

    override fun onCreate() {
        super.onCreate()
        mContext=this
    }



}
