/*
 * Binds one row per SpeciaBean.DataBean from its minPriceGoods. The row shows the goods name, the
 * current price, a struck-through old price, a trade-type label picked from mail_type, an add icon
 * whose state depends on ismygoods, and the first picture.
 */
package com.bririvan.eshop.ui.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.tools.loadImage

class NewSpecialAdapter : BaseQuickAdapter<SpeciaBean.DataBean, BaseViewHolder>(R.layout.item_newspecial) {

    override fun convert(helper: BaseViewHolder, item: SpeciaBean.DataBean?) {
        // Assigning flags replaces every other paint flag, including anti-aliasing, so the next
        // line has to turn anti-aliasing back on.
        helper.getView<TextView>(R.id.old_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        helper.getView<TextView>(R.id.old_price).paint.isAntiAlias = true
        // Missing price fields fall back to "0", and each price is rounded to two decimals. For
        // example, a user_price of "12.5" shows as "¥12.50", and a null shoppe shows as "¥ 0.00"
        // with a space.
        helper.setText(R.id.name, item?.minPriceGoods?.goods_name ?: "")
                .setText(R.id.price, "¥" + String.format("%.2f", (item?.minPriceGoods?.user_price
                        ?: "0").toFloat()))
                .setText(R.id.old_price, "¥ " + String.format("%.2f", (item?.minPriceGoods?.shoppe
                        ?: "0").toFloat()))
        // Value "1" hides the label, "2" shows one text, and "3" through "7" all show the same
        // other text. Any other value, or a null mail_type, leaves the label as this holder last
        // had it.
        item?.minPriceGoods?.mail_type?.let {
            when(it){
                "1"-> helper.setVisible(R.id.type_label, false)

                "2"->
                    helper.setText(R.id.type_label, "一般贸易")
                            .setVisible(R.id.type_label, true)

                "3"->
                    helper.setText(R.id.type_label, "跨境商品")
                            .setVisible(R.id.type_label, true)

                "4"->
                    helper.setText(R.id.type_label, "跨境商品")
                            .setVisible(R.id.type_label, true)

                "5"->
                    helper.setText(R.id.type_label, "跨境商品")
                            .setVisible(R.id.type_label, true)

                "6"->
                    helper.setText(R.id.type_label, "跨境商品")
                            .setVisible(R.id.type_label, true)

                "7"->
                    helper.setText(R.id.type_label, "跨境商品")
                            .setVisible(R.id.type_label, true)

                else->{}
            }
        }


        // A null item, or any ismygoods other than 1, gets the enabled add icon with a child-click
        // listener. A value of 1 shows the added icon and disables it.
        if (item?.ismygoods != 1) {
            helper.addOnClickListener(R.id.shop_add_icon)
            helper.setImageResource(R.id.shop_add_icon, R.drawable.shop_add)
            helper.getView<ImageView>(R.id.shop_add_icon).isEnabled = true
        } else {
            helper.setImageResource(R.id.shop_add_icon, R.drawable.shop_added)
            helper.getView<ImageView>(R.id.shop_add_icon).isEnabled = false
        }
        // Only the first picture is loaded, and an empty pic list leaves the image view unchanged.
        if (item!!.pic.isNotEmpty()) {
            helper.getView<ImageView>(R.id.img).loadImage(item.pic[0])
        }
    }
}
