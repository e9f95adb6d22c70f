/*
 * Fills one wallet transaction row from a GetUserPayMomentBean: a type name, a time, a signed
 * amount, an optional sender line, an amount colour and a type icon. Every bind sets or clears
 * every view, so recycled rows don't show leftover values.
 */
package com.bririvan.eshop.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.GetUserPayMomentBean
import com.bririvan.eshop.core.tools.TimeUtils

class PayMomentsAdapter : BaseQuickAdapter<GetUserPayMomentBean, BaseViewHolder>(R.layout.item_cashdetails) {

    override fun convert(helper: BaseViewHolder, item: GetUserPayMomentBean?) {
        // update_time holds seconds and is multiplied by 1000 into milliseconds before formatting.
        // The amount shows the symbol, a space and two decimals. For example, "+" and "3" show as
        // "+ 3.00".
        helper.setText(R.id.title, item?.tread_type_name)?.setText(
            R.id.account,
            TimeUtils.millis2StringSimple2(item!!.update_time!!.toLong() * 1000)
        )?.setText(
            R.id.money, "${item.symbol} ${String.format("%.2f", (item.update_money ?: "0").toFloat())}"
        )

        val from = item?.nickname
        // Both the null and the empty nickname hide the sender line and clear its text. Only a
        // non-empty name shows it, with the "来自:" prefix.
        if (from != null) {
            if (from.isNotEmpty()) {
                helper.setGone(R.id.from, true)
                helper.setText(R.id.from, "来自:$from")
            } else {
                helper.setGone(R.id.from, false)
                helper.setText(R.id.from, "")
            }
        } else {
            helper.setGone(R.id.from, false)
            helper.setText(R.id.from, "")
        }

        // Only the "+" symbol gets the first colour. Any other symbol, null included, gets the
        // second.
        if (item?.symbol == "+") {
            helper.setTextColor(R.id.money, Color.parseColor("#ff617f"))
        } else {
            helper.setTextColor(R.id.money, Color.parseColor("#333333"))
        }

        val icon: ImageView? = helper.getView(R.id.icon)

        // Pick the icon by transaction type
        when (item?.tread_type) {
            "1" -> {
                icon?.setImageResource(R.drawable.icon_refund)
            }
            "2" -> {
                icon?.setImageResource(R.drawable.ti)
            }
            "3", "7", "16", "17" -> {
                icon?.setImageResource(R.drawable.fu)
            }
            "4", "8", "9", "10", "11" -> {
                icon?.setImageResource(R.drawable.yao)
            }
            "5", "6", "12", "13", "14", "15" -> {
                icon?.setImageResource(R.drawable.go)
            }
            else -> {
                icon?.setImageResource(R.drawable.icon_pay)
            }
        }
    }

}
