package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.ui.fragment.CarFragment

class NewShopcarActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_new_shopcar
    }

    /**
     * Adds a CarFragment to the container; a recreated activity keeps the one restored from its saved state.
     */
    override fun initViews() {
        if (supportFragmentManager.findFragmentById(R.id.content) != null) return
        val transaction = supportFragmentManager.beginTransaction()
        // Added without a tag, so it can only be found by its container.
        transaction.add(R.id.content, CarFragment())
        transaction.commit()
    }

    companion object{
        fun start(c:Context){
            c.startActivity(Intent(c,NewShopcarActivity::class.java))
        }
    }
}
