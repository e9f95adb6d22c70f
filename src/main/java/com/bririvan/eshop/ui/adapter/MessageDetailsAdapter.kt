/*
 * Binds one message detail row: the send time shown relative to now, plus the item's title and
 * content.
 */
package com.bririvan.eshop.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.MessageDetailsBean
import com.bririvan.eshop.core.tools.TimeUtils

class MessageDetailsAdapter :
    BaseQuickAdapter<MessageDetailsBean, BaseViewHolder>(R.layout.item_messagedetails) {
    override fun convert(helper: BaseViewHolder, item: MessageDetailsBean) {
        // send_time is read as whole seconds and scaled to milliseconds, so "60" becomes 60000; a
        // non-numeric value throws.
        helper.setText(R.id.time, TimeUtils.getFriendlyTimeSpanByNow(item.send_time.toLong() * 1000))
            .setText(R.id.text_timeline_date, item.title)
            .setText(R.id.text_timeline_title, item.content)
    }
}
