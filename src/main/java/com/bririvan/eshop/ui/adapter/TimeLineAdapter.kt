package com.bririvan.eshop.ui.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.vipulasri.timelineview.TimelineView
import com.bririvan.eshop.R
import com.bririvan.eshop.mvp.model.TimeLineModel

/**
 * Draws a timeline row whose line segments depend on the row's place in the list.
 */
class TimeLineAdapter(val c:Context) : BaseQuickAdapter<TimeLineModel, BaseViewHolder>(R.layout.item_timeline) {
    override fun convert(helper: BaseViewHolder, item: TimeLineModel) {
        val timelineView = helper.getView<TimelineView>(R.id.time_marker)
        // initLine takes the row's place in the timeline to decide which ends of the line to
        // draw: 1 the first row, 2 the last, 3 a lone row, 0 one between.
        timelineView.initLine(when {
            data.size == 1 -> 3
            helper.layoutPosition == 0 -> 1
            helper.layoutPosition == data.size - 1 -> 2
            else -> 0
        })
        timelineView.setMarkerColor(c.resources.getColor(R.color.colorPrimary))
        helper.setText(R.id.text_timeline_date, item.date)
            .setText(R.id.text_timeline_title, item.message)
    }
}
