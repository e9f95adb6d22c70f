/*
 * Handles an expired login. It shows a toast, closes every activity except the main one, clears
 * user_login and opens the login screen. It then sends a local "page_1" broadcast for any
 * registered receivers.
 */
package com.bririvan.eshop

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import com.bririvan.eshop.core.network.TokenException
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.ui.activity.NewLoginActivity

class TokenError(private val c: Context) : TokenException {
    /**
     * Created on the first token error, from the Context passed in.
     */
    private val mLocaManager by lazy {
        LocalBroadcastManager.getInstance(c)
    }

    override fun onTokenError() {
        T.show(c, "登录已失效,请重新登录", 2)
        AppManager.finishAllExceptMain()
        SPUtils.getInstance().put("user_login", false)
        NewLoginActivity.start(c, 2)

        val intent = Intent("page_1")
        mLocaManager.sendBroadcast(intent)
    }
}
