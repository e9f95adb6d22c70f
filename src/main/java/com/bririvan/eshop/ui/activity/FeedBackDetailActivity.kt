/*
 * Shows one feedback entry, handed over as a serialized FeedBackBean in the "data" extra, with its
 * title, content, an optional submission time and a reply section. The companion start method
 * builds that intent, and initViews expects the extra to be present because it casts it straight
 * to a non-null FeedBackBean.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.FeedBackBean
import com.bririvan.eshop.core.tools.TimeUtils

class FeedBackDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback_detail
    }

    override fun initViews() {
        var feedback = intent.getSerializableExtra("data") as FeedBackBean
        findViewById<TextView>(R.id.feedback_title).setText(feedback.title)
        // A null or empty time leaves the label blank; otherwise a value such as 1000 becomes
        // 1,000,000 ms before it is formatted.
        findViewById<TextView>(R.id.feedback_time).setText(
            if (feedback.feedback_time.isNullOrEmpty()) {
                ""
            } else {
                // feedback_time is in seconds
                "反馈时间:" + TimeUtils.millis2String((feedback.feedback_time.toLong()) * 1000);
            }
        )
        findViewById<TextView>(R.id.feedback_content).setText(feedback.content)
        // Only the exact string "0" hides the whole reply layout; any other value shows the reply
        // text.
        if (feedback.is_reply == "0") {
            findViewById<LinearLayout>(R.id.layout2).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.res_content).setText(feedback.reply)
        }
    }

    companion object {
        fun start(c: Context, bean: FeedBackBean) {
            c.startActivity(Intent(c, FeedBackDetailActivity::class.java).putExtra("data", bean))
        }
    }
}
