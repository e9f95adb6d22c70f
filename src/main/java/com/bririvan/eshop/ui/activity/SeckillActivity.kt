package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.ui.adapter.SeckillPagerAdapter
import com.bririvan.eshop.ui.fragment.SeckillFragment
import kotlinx.android.synthetic.main.activity_seckill.*
import kotlin.concurrent.thread

/**
 * 限时抢购页面
 */

class SeckillActivity : BaseActivity() {
    /**
     * Set in onDestroy; each countdown thread checks it after every one-second sleep and leaves
     * its loop once it is true.
     */
    private var isDestory: Boolean = false
    /**
     * Whether a reminder is booked for the next round; changed only through setBook, and it
     * decides which request type the remind button sends.
     */
    internal var mIsbook: Boolean = false
    /**
     * Remaining milliseconds of the running round, set by setCountdown(time, true) and lowered by
     * countdownTime1; page 0 restarts the countdown view from it.
     */
    private var time1 = 1L
    /**
     * Remaining milliseconds until the next round starts, set by setCountdown(time, false) and
     * lowered by countdownTime2; page 1 restarts the countdown view from it.
     */
    private var time2 = 1L
    private lateinit var mPagerAdapter: SeckillPagerAdapter
    val mFragmentList: ArrayList<BaseFragment> = ArrayList()

    override fun initViews() {
        tablayout.setupWithViewPager(viewpager)
        // The page order matters: the page listener and the remind button both treat index 1 as
        // the next round.
        mFragmentList.add(SeckillFragment("1"))
        mFragmentList.add(SeckillFragment("2"))

        mPagerAdapter = SeckillPagerAdapter(mFragmentList, supportFragmentManager)
        viewpager.adapter = mPagerAdapter
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 1 shows the time until the next round starts and the remind button; every other
            // page shows the time until the current round ends and hides the button.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    seckill_status.text = "距离本场开始"
                    // If setCountdown(5000, false) ran three seconds ago, time2 is about 2000, so
                    // the view resumes from the remaining time instead of the original value.
                    countdown.start(time2)
                    remind.visibility = View.VISIBLE
                } else {
                    seckill_status.text = "距离本场结束"
                    countdown.start(time1)
                    remind.visibility = View.GONE
                }
            }
        })

        remind.click {
            // Without a login, no request is sent; the user is told to log in and the login screen
            // opens.
            if (SPUtils.getInstance().getBoolean("user_login")){
                // Booked means the request cancels the reminder; otherwise it books one.
                val type = if (mIsbook) "spikeActivityBookCancel" else "spikeActivityBook"
                // An empty pid from the next-round fragment means there is no upcoming activity,
                // so only a message is shown.
                if ((mFragmentList[1] as SeckillFragment).getPid().isNotEmpty()){
                    MMApi.setSeckillRemind((mFragmentList[1] as SeckillFragment).getPid(), type, object : RequestCallBack<String>() {
                        override fun onSuccess(entity: String?, message: String) {
                            // Flips the local state only after the server accepts, so the label
                            // and background follow the request result.
                            setBook(!mIsbook)
                            T.show(this@SeckillActivity, message, 1)
                        }
                        override fun onError(exception: Throwable) {
                            handleThrowable(exception, this@SeckillActivity)
                        }
                    })
                }else{
                    T.show(this@SeckillActivity, "暂无下个活动", 2)
                }

            }else{
                T.show(this@SeckillActivity, "请先登录", 2)
                NewLoginActivity.start(this@SeckillActivity)
            }
        }
    }

    /**
     * Runs on a background thread and counts only the stored value; the visible timer is the
     * countdown view. For example, 2500 becomes 1500, then 500, then -500, and the loop stops
     * after three seconds.
     */
    private fun countdownTime2() {
        thread {
            while (time2 > 0L) {
                SystemClock.sleep(1000)
                time2 -= 1000L
                if (isDestory) {
                    break
                }
            }
        }
    }

    private fun countdownTime1() {
        thread {
            while (time1 > 0L) {
                SystemClock.sleep(1000)
                time1 -= 1000L
                if (isDestory) {
                    break
                }
            }
        }
    }

    /**
     * flag true means the current round and false means the next one; each call stores the time,
     * starts a new decrement thread and restarts the countdown view.
     */
    fun setCountdown(time: Long, flag: Boolean) {
        if (flag) {
            seckill_status.text = "距离本场结束"
            time1 = time
            countdownTime1()
        } else {
            seckill_status.text = "距离本场开始"
            time2 = time
            countdownTime2()
        }
        countdown.start(time)
    }

    /**
     * Keeps mIsbook and the button label and background in step.
     */
    fun setBook(book: Boolean) {
        mIsbook = book
        if (mIsbook) {
            remind.text = "取消提醒"
            remind.setBackgroundResource(R.drawable.shape_seckill_soldout)
        } else {
            remind.text = "设置提醒"
            remind.setBackgroundResource(R.drawable.shape_seckill_before)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Running threads see this at their next check, within about one second.
        isDestory = true
    }

    override fun getLayoutId(): Int = R.layout.activity_seckill

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, SeckillActivity::class.java))
        }
    }
}
