package com.bririvan.eshop.ui.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.vipulasri.timelineview.TimelineView
import com.bririvan.eshop.R
import com.bririvan.eshop.mvp.model.TimeLineModel

/**
 * Draws a timeline row whose line segments depend on the row's view type.
 */
class TimeLineAdapter(val c:Context) : BaseQuickAdapter<TimeLineModel, BaseViewHolder>(R.layout.item_timeline) {
    override fun convert(helper: BaseViewHolder, item: TimeLineModel) {
        val timelineView = helper.getView(R.id.time_marker) as TimelineView
        // initLine reads the view type to decide which ends of the line to draw, so
        // getItemViewType must return the timeline's type for this to work.
        timelineView.initLine(helper.itemViewType)
        timelineView.setMarkerColor(c.resources.getColor(R.color.colorPrimary))
        helper.setText(R.id.text_timeline_date, item.date)
            .setText(R.id.text_timeline_title, item.message)
    }
}
