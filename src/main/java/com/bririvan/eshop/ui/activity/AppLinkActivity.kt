/*
 * Opened from a link URI: reads its test query parameter and passes it to T.show, then starts
 * HomeActivity only when AppManager reports none is present.
 */
package com.bririvan.eshop.ui.activity

import android.os.Bundle
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.T

class AppLinkActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_applink
    override fun initViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no URI data the parameter step is skipped, but the HomeActivity check still runs.
        intent.data?.let { uri ->
            val test = uri.getQueryParameter("test")
            T.show(this, "test = $test", 1)
        }
        if (!AppManager.hasActivity(HomeActivity::class.java)) {
            HomeActivity.start(this)
        }
    }
}
