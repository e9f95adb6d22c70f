/*
 * Shows the outcome of a payment using the boolean "flag" extra that start puts in the intent.
 * When the flag is false, it shows failure texts, the left button only closes this screen and back
 * is blocked. When it is true, the left button opens the order list. On both outcomes the right
 * button sets "refresh_car" in SPUtils and calls AppManager.finishAllExceptMain.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent

import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.activity_payresult.*

class PayResultActivity : BaseActivity() {

    // Also read by onBackPressed. A missing extra stays false and counts as a failed payment.
    private var mFlag = false

    override fun getLayoutId(): Int {
        return R.layout.activity_payresult
    }

    override fun initViews() {
        mFlag = intent.getBooleanExtra("flag", false)
        titlebar.setLeftBtnVisible(false)
        if (!mFlag) {
            titlebar.setTitle("支付失败")
            pay_status_img.setImageResource(R.drawable.pay_pic_fail)
            pay_status_text1.text = "支付失败"
            pay_status_text2.text = "请重试或选择其他支付方式"
            left_btn.text = "重新支付"
            right_btn.text = "放弃支付"

            left_btn.click {
                finish()
            }
        } else {
            // Sets the refresh flag before opening the order list with argument 0.
            left_btn.click {
                AppManager.finishAllExceptMain()
                SPUtils.getInstance().put("refresh_car", true)
                OrderlistActivity.start(this, 0)
            }
            left_btn.text = "查看订单"
            right_btn.text = "随便看看"
        }
        // Shared by both outcomes, so it is wired after the if/else.
        right_btn.click {
            SPUtils.getInstance().put("refresh_car", true)
            AppManager.finishAllExceptMain()
        }
    }

    // Back navigation is blocked after a failed payment
    override fun onBackPressed() {
        if (!mFlag)
            return
        super.onBackPressed()
    }

    companion object {
        /**
         * Entry point for this screen; the "flag" key must match the one read in initViews.
         */
        fun start(c: Context, b: Boolean) {
            val intent = Intent(c, PayResultActivity::class.java)
            intent.putExtra("flag", b)
            c.startActivity(intent)
        }
    }
}
