package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity

/** Help centre: the common questions of the personal center, answered in its layout. */
class HelpCenterActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_helpcenter

    override fun initViews() {}

    companion object {
        /**
         * Starts the screen with no extras, since initViews has nothing to read or set up.
         */
        fun start(c: Context) {
            c.startActivity(Intent(c, HelpCenterActivity::class.java))
        }
    }
}
