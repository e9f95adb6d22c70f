/*
 * Shows the shop-assistant VIP offer, with a button labelled with the "price" extra that opens
 * GiftBagActivity. For users whose cached level is "3" the button is instead greyed, relabelled
 * and disabled.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.activity_joinvip.*

class JoinVIPActivity : BaseActivity() {
    private var mId = ""


    override fun initViews() {
        // For example, a price of "99" gives the label ¥99元立即加入.
        val mPrice = intent.getStringExtra("price")

        btn.text = "¥${mPrice}元立即加入"

        // Read unconditionally, so a missing or non-LoginBean "user_entity" makes the cast throw.
        val user = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean


        if (user.level == "3") {
            btn.setBackgroundResource(R.drawable.vip_join_joined)
            btn.text = "已加入店员会员"
            btn.isEnabled = false
        }


        btn.click {
            GiftBagActivity.start(this)
        }


    }


    override fun getLayoutId(): Int {
        return R.layout.activity_joinvip
    }

    companion object {
        fun start(c: Context, price: String) {
            c.startActivity(Intent(c, JoinVIPActivity::class.java).putExtra("price", price))
        }
    }
}
