/*
 * Binds one order card per OrderListBean: a status icon, date, status text, total price, a set of
 * action buttons and a nested non-scrolling list of the order's goods. Each bind first hides every
 * action button and then reveals only the ones that match now_status, so a recycled row never
 * keeps buttons from an earlier order. Button taps are only registered as child clicks here and
 * are handled by whoever listens on this adapter. A goods tap opens OrderDetailsActivity directly.
 */
package com.bririvan.eshop.ui.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.OrderListBean
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.ui.activity.OrderDetailsActivity

/**
 * The context c builds the inner layout manager and reads the divider colour. The goods click uses
 * the adapter's own mContext instead.
 */
class OrderListAdapter(private val c: Context) :
    BaseQuickAdapter<OrderListBean, BaseViewHolder>(R.layout.item_orderlist) {
    override fun convert(helper: BaseViewHolder, item: OrderListBean) {
        // setGone(id, false) sets a view to GONE. Resetting all five buttons here matters because
        // the when block below only ever turns buttons on.
        helper.setGone(R.id.pay, false)
            .setGone(R.id.cancel, false)
            .setGone(R.id.tohome, false)
            .setGone(R.id.check_logistics, false)
            .setGone(R.id.refund_details, false)
        // These ids reach the adapter's child-click listener. The handler has to tell the orders
        // apart by position.
        helper.addOnClickListener(R.id.pay)
        helper.addOnClickListener(R.id.refund_details)
        helper.addOnClickListener(R.id.cancel)
        helper.addOnClickListener(R.id.tohome)
        helper.addOnClickListener(R.id.check_logistics)
        if (item.is_wx_order == "1")
            helper.setImageResource(
                R.id.status_img,
                R.drawable.order_icon_sell
            )
        else
            helper.setImageResource(
                R.id.status_img,
                R.drawable.order_icon_buy
            )
        val orderGoodsAdapter = OrderGoodsAdapter()
        // The cost is formatted to two decimals. For example, "12.5" shows as "¥12.50", and a null
        // cost shows as "¥0.00".
        helper.setText(R.id.date, item.create_time)
            .setText(R.id.status_text, item.status_name)
            .setText(
                R.id.all_price,
                "¥" + String.format(
                    "%.2f",
                    (item.cost  ?: "0").toFloat()
                )
            )
        // Action buttons are only shown for orders with is_wx_order == "0"
        when (item.now_status) {
            "1" -> {
               helper.setGone(R.id.pay, item.is_wx_order == "0")
            }
            "2" -> {
                helper.setGone(R.id.cancel, item.is_wx_order == "0")
            }
            "3", "4" -> {
                helper.setGone(R.id.tohome, item.is_wx_order == "0")
                   .setGone(R.id.cancel, item.is_wx_order == "0")
                   .setGone(R.id.check_logistics, item.is_wx_order == "0")
            }
            "6" -> {
                    helper.setGone(R.id.refund_details,item.is_wx_order == "0")
                    // A refunded order has its status_text, set just above, replaced by this text.
                    // A refund_status outside 1–7 blanks the label.
                    val refundTxt = when (item.refund_status) {
                        1 -> "退款申请中"
                        2 -> "退款完成"
                        3 -> "拒绝退款"
                        4 -> "退货完成"
                        5 -> "物流状态"
                        6 -> "收到货物"
                        7 -> "拒绝退货"
                        else -> ""
                    }
                    helper.setText(R.id.status_text, refundTxt)
            }
            "8" -> {
                helper.setGone(R.id.cancel, item.is_wx_order == "0")
            }
        }


        val recy = helper.getView<RecyclerView>(R.id.recycler)
        // Turning off vertical scrolling makes the goods list lay out all of its rows inside the
        // card, so the outer list does the scrolling.
        recy.layoutManager = object : LinearLayoutManager(c) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // A new OrderGoodsAdapter is built on every bind and replaces the one left over from the
        // row's previous order.
        recy.adapter = orderGoodsAdapter

        // The row index i looks up that goods entry's orders_id, which is passed along with the
        // parent order's express_url.
        orderGoodsAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { _, _, i ->
                    OrderDetailsActivity.start(
                        mContext,
                        orderGoodsAdapter.data[i].orders_id,
                        item.express_url
                    )
                }
        // A recycled RecyclerView keeps its decorations, so without this check each rebind would
        // add another divider.
        if (recy.itemDecorationCount == 0) {
            recy.addItemDecoration(
                DividerItemDecoration(
                    LinearLayoutManager.VERTICAL,
                    2,
                    c.resources.getColor(R.color.line_color)
                )
            )
        }
        // The data is set last, after the layout manager, adapter and click listener are in place.
        orderGoodsAdapter.setNewData(item.goods_list)
    }

}
