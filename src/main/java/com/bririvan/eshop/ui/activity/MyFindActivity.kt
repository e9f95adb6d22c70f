/*
 * Hosts a FindFragment, created with the argument "2", in R.id.content under the tag "find", and
 * start launches it; replace swaps out any fragment already in that container.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.ui.fragment.FindFragment

class MyFindActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_my_find
    }

    override fun initViews() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content, FindFragment.newInstance("2"), "find")
        transaction.commit()
    }

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, MyFindActivity::class.java))
        }
    }
}
