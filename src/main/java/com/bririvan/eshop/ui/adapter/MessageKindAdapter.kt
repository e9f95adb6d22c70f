/*
 * Binds a message-category row from MessageKindModel: an icon resource, title and content, an
 * optional time, and a point marker driven by status.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.mvp.model.MessageKindModel

class MessageKindAdapter :
    BaseQuickAdapter<MessageKindModel, BaseViewHolder>(R.layout.item_messagelist) {
    override fun convert(helper: BaseViewHolder, item: MessageKindModel) {

        helper.getView<ImageView>(R.id.img)
            .setImageResource(item.icon)
        helper.setText(R.id.title, item.title)
            .setText(R.id.content, item.content)
        //有的时候是没有时间的
        if (item.time.isNotEmpty()) {
            // The setGone flag means visible, so true shows the time; both branches set it so a
            // recycled row never keeps a stale time.
            helper.setText(R.id.time, item.time)
                .setGone(R.id.time, true)
        } else {
            helper.setGone(R.id.time, false)
        }
        // Only status "1" shows the point; every other value hides it.
        if (item.status == "1") {
            helper.setGone(R.id.point, true)
        } else {
            helper.setGone(R.id.point, false)
        }
    }
}
