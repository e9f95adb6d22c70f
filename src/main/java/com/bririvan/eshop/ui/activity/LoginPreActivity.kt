/*
 * Entry screen with login and register buttons; the login button opens LoginActivity through its
 * start helper.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.activity_loginpre.*

class LoginPreActivity : BaseActivity() {
    override fun initViews() {
        login_btn.click {
            LoginActivity.start(this)
        }
        register_btn.click {
        }
    }

    companion object {
        /**
         * Starts from any Context with a plain Intent that carries no extras.
         */
        fun start(c: Context) {
            val i = Intent(c, LoginPreActivity::class.java)
            c.startActivity(i)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_loginpre
    }

}
