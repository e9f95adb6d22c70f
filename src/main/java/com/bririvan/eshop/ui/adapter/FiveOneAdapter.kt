/*
 * Binds FiveOneBean items into one of two row layouts, chosen by the item type each bean reports,
 * through BaseMultiItemQuickAdapter. Each bind loads the picture, strikes through the old price,
 * and styles the row by stock. When the stock is below 1, the row shows the sold marker, gets a
 * grey button and is disabled. Otherwise the marker is hidden, the button is purple and the row is
 * enabled.
 */
package com.bririvan.eshop.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.FiveOneBean
import com.bririvan.eshop.core.tools.AdaptScreenUtils
import com.bririvan.eshop.core.tools.loadImage
import com.noober.background.drawable.DrawableCreator

class FiveOneAdapter(data: ArrayList<FiveOneBean>) : BaseMultiItemQuickAdapter<FiveOneBean, BaseViewHolder>(data) {
    init {
        // Type 0 maps to the left layout and type 1 to the right layout, so both layouts must
        // contain the same view ids that convert looks up.
        addItemType(0, R.layout.item_51_fuli)
        addItemType(1, R.layout.item_51_fuli_right)
    }

    override fun convert(helper: BaseViewHolder, item: FiveOneBean) {
        helper.let {

            it.getView<ImageView>(R.id.img).loadImage(item.pic)
            // Assigning flags replaces every other paint flag, including anti-aliasing, so the
            // next line turns that back on.
            it.getView<TextView>(R.id.old_money).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            it.getView<TextView>(R.id.old_money).paint.isAntiAlias = true

            // A null total_store counts as "0", so an item with unknown stock is shown as sold
            // out.
            if ((item.total_store ?: "0").toInt() < 1) {
                val shape = DrawableCreator.Builder()
                        .setCornersRadius(AdaptScreenUtils.pt2Px(17f))
                        .setSolidColor(Color.parseColor("#b9b7b7"))
                        .build()
                // Both branches set the marker visibility and the enabled state because holders
                // are recycled. A reused row would otherwise keep the previous item's sold-out
                // look.
                it.getView<ImageView>(R.id.selled_img).visibility = View.VISIBLE
                it.getView<TextView>(R.id.status_btn).apply {
                    it.itemView.isEnabled = false
                    background = shape
                }

            } else {
                val shape = DrawableCreator.Builder()
                        .setCornersRadius(AdaptScreenUtils.pt2Px(17f))
                        .setSolidColor(Color.parseColor("#801EBD"))
                        .build()
                it.getView<ImageView>(R.id.selled_img).visibility = View.GONE
                it.itemView.isEnabled = true
                it.getView<TextView>(R.id.status_btn).apply {
                    it.itemView.isEnabled = true
                    background = shape
                }
            }

            // The shoppe value is formatted to two decimals, so "12.5" gives "价值:¥12.50" and a
            // null gives "价值:¥0.00".
            it.setText(R.id.old_money, "价值:¥${String.format("%.2f", (item.shoppe
                    ?: "0").toFloat())}")
                    .setText(R.id.title, item.goods_name)
        }
    }
}
