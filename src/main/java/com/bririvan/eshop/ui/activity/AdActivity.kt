/*
 * Shows a full-screen ad image read from the disk cache under "start_ad", then closes itself. Two
 * seconds after the views are set up, a three-second countdown starts; it updates the skip button
 * each second and finishes the activity with the ad animations when it runs out. The skip button
 * also finishes it at once, and the back key is ignored.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler

import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.activity_ad.*

class AdActivity : BaseActivity() {

    /**
     * 跳过秒数倒计时
     */
    inner class TimeCountDown(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 2,400 ms remaining shows as 2s.
            jump_btn.setText("跳过" + millisUntilFinished / 1000 + "s")
        }

        override fun onFinish() {
            this@AdActivity.finish()
            this@AdActivity.overridePendingTransition(R.anim.ad_in, R.anim.ad_out)
        }
    }

    // Three seconds in total, ticking once per second.
    private val countDown by lazy { TimeCountDown(3000, 1000) }

    companion object {

        /**
         * 启动广告页
         */
        fun start(c: Activity) {
            val it = Intent(c, AdActivity::class.java)
            c.startActivity(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.ad_in, R.anim.ad_out)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId() = R.layout.activity_ad

    override fun initViews() {
        jump_btn.click {
            finish()
            // No enter animation is given for the screen underneath; only this page plays ad_out.
            overridePendingTransition(0, R.anim.ad_out)
        }
        immersionBar.fitsSystemWindows(false).statusBarDarkFont(true, 0.2f).init()
        ad_view.setImageBitmap(CacheDiskUtils.getInstance().getBitmap("start_ad"))
        // Together with the three-second countdown, the ad stays up about five seconds unless it
        // is skipped.
        Handler().postDelayed({ countDown.start() }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onFinish from calling finish on an activity that is already destroyed.
        countDown.cancel()
    }

    override fun onBackPressed() {
        //屏蔽返回键
    }
}
