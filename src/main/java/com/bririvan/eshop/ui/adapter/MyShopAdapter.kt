/*
 * Binds one goods row of the shop list: picture, title, current and struck-through old price,
 * earnings, stock, sales and listing date. It then picks a status badge and control button from
 * stock and state. A total_store of "0" overrides state and gives the sold-out look; otherwise
 * state selects the listed, unlisted, sold or auto-unlisted, or deleted style. Delete and control
 * taps are reported as child clicks for the hosting screen.
 */
package com.bririvan.eshop.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.ShopGoodsBean
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.core.tools.TimeUtils

class MyShopAdapter :
    BaseQuickAdapter<ShopGoodsBean.ListBean, BaseViewHolder>(R.layout.item_myshop) {
    /**
     * Assigning flags replaces all the paint's flags with strike-through alone, which is why
     * anti-aliasing is switched back on right after.
     */
    override fun convert(helper: BaseViewHolder, item: ShopGoodsBean.ListBean?) {
// 加删除线
        helper.getView<TextView>(R.id.old_price).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG
        //抗锯齿
        helper.getView<TextView>(R.id.old_price).paint.isAntiAlias = true
        // A null item throws here through !!; null price, shoppe, earn_money and counts fall back
        // to "0", and earn_money "3.456" shows as "赚:3.46".
        helper.getView<ImageView>(R.id.img).loadImage(item!!.pic)
        helper.setText(R.id.title, item.goods_name)
            .setText(R.id.price, "¥ " + (item.price ?: "0"))
            .setText(R.id.old_price, "¥ " + (item.shoppe ?: "0"))
            .setText(R.id.earn, "赚:${String.format("%.2f", (item.earn_money ?: "0").toFloat())}")
            .setText(R.id.remain, "库存:${item.total_store ?: "0"}")
            .setText(R.id.total_sell, "总销量:${item.deal_nums ?: "0"}")
            .setText(R.id.date, TimeUtils.millis2StringVerySimple(item.add_time.toLong() * 1000))
        /**
         * 0#已下架，1#上架，-2#卖光,-3#没卖完但已自动下架，-4#已删除
         */
        if (item.total_store != "0") {
            // Reached whenever total_store is anything but "0", including null.
            when (item.state) {
                "0" -> {
                    // Listed and unlisted states re-enable the control and hide state_img, undoing
                    // what a recycled sold-out or deleted row had set.
                    helper.getView<TextView>(R.id.control).isEnabled = true
                    helper.setText(R.id.shop_state, "已下架")
                        .setText(R.id.control, "上架")
                        .setTextColor(R.id.control, Color.parseColor("#333333"))
                        .setBackgroundRes(R.id.shop_state, R.drawable.shape_shop_status_gray)
                        .setGone(R.id.state_img, false)
                }
                "1" -> {
                    helper.getView<TextView>(R.id.control).isEnabled = true
                    helper.setText(R.id.shop_state, "在售")
                        .setText(R.id.control, "下架")
                        .setTextColor(R.id.control, Color.parseColor("#333333"))
                        .setBackgroundRes(R.id.shop_state, R.drawable.shape_shop_status_normal)
                        .setGone(R.id.state_img, false)
                }
                "-2", "-3" -> {
                    helper.setText(R.id.shop_state, "已下架")
                        .setText(R.id.control, "上架")
                    // Sold or auto-unlisted rows get a disabled, greyed control, with the
                    // shop_saled image shown in state_img.
                    helper.getView<TextView>(R.id.control).isEnabled = false
                    helper.setTextColor(R.id.control, Color.parseColor("#999999"))
                        .setGone(R.id.state_img, true)
                        .setImageResource(R.id.state_img, R.drawable.shop_saled)
                }
                "-4" -> {
                    helper.setText(R.id.shop_state, "已下架")
                        .setText(R.id.control, "上架")
                    // Deleted rows look like the sold case but use the gray badge and the
                    // shop_deleted image.
                    helper.getView<TextView>(R.id.control).isEnabled = false
                    helper.setTextColor(R.id.control, Color.parseColor("#999999"))
                        .setBackgroundRes(R.id.shop_state, R.drawable.shape_shop_status_gray)
                        .setGone(R.id.state_img, true)
                        .setImageResource(R.id.state_img, R.drawable.shop_deleted)
                    helper.addOnClickListener(R.id.delete)
                        .addOnClickListener(R.id.control)
                }
                else -> {
                    // Unknown state values change no views here, so such a row keeps the text and
                    // styles its recycled view last had.
                    helper.addOnClickListener(R.id.delete)
                        .addOnClickListener(R.id.control)
                }
            }
        } else {
            // Sold-out rows disable the control and hide state_img, so a recycled row shows no
            // other item's badge.
            helper.getView<TextView>(R.id.control).isEnabled = false
            helper.setTextColor(R.id.control, Color.parseColor("#999999"))
                .setText(R.id.shop_state, "已售罄")
                .setText(R.id.control, "上架")
                .setBackgroundRes(R.id.shop_state, R.drawable.shape_shop_status_gray)
                .setGone(R.id.state_img, false)
        }
        // Registered on every row whatever its state; Android delivers no clicks to a disabled
        // view, so a greyed control stays inert.
        helper.addOnClickListener(R.id.delete)
            .addOnClickListener(R.id.control)
    }
}
