package com.bririvan.eshop.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.FeedBackBean
import com.bririvan.eshop.core.tools.TimeUtils

/**
 * Feedback history rows with title, content, reply state and time.
 */
class FeedBackHistoryAdapter : BaseQuickAdapter<FeedBackBean, BaseViewHolder>(R.layout.item_feedback) {
    override fun convert(helper: BaseViewHolder, item: FeedBackBean) {
        helper.setText(R.id.pinned_label, item.title ?: "")
                .setText(R.id.content, item.content ?: "")
                .setText(R.id.state, if (item.is_reply == "0") "未回复" else "已回复")
        // feedback_time is in seconds; times 1000 gives millis, e.g. 1500000000 becomes
        // 1500000000000. A missing time clears the date, so a recycled row drops the old one.
        if (item.feedback_time != null) helper.setText(R.id.date, TimeUtils.millis2String(item.feedback_time.toLong() * 1000))
        else helper.setText(R.id.date, "")
    }
}
