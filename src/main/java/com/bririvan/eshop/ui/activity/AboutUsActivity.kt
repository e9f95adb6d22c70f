/*
 * Shows the about screen, filling the version TextView with the installed package's version name
 * prefixed by "v"; start opens it from any Context.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int
        = R.layout.activity_aboutus

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutUsActivity::class.java))
        }
    }

    override fun initViews() {
        val version: TextView = findViewById(R.id.version)
        // Flags 0 ask for no extra package details, since only versionName is read.
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        version.text = "v" + packageInfo.versionName
    }
}
