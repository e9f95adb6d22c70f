/*
 * Binds one order card per OrderDetailsBean, showing its creation time, status name and total
 * cost. It also fills a nested vertical list of the order's goods. Each bind builds a fresh
 * OrderDetailsGoodsAdapter and attaches it to the row's inner RecyclerView with a new
 * LinearLayoutManager, then hands it goods_list.
 */
package com.bririvan.eshop.ui.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.OrderDetailsBean
import com.bririvan.eshop.core.tools.DividerItemDecoration

class OrderDeteilsAdapter(private val c: Context) : BaseQuickAdapter<OrderDetailsBean, BaseViewHolder>(R.layout.item_orderlist) {
    override fun convert(helper: BaseViewHolder, item: OrderDetailsBean) {
        // A new inner adapter per bind means a recycled card carries no goods from the order it
        // showed before.
        val adapter = OrderDetailsGoodsAdapter()
        // A null cost shows as "¥0.00". Otherwise the cost is rounded to two decimals.
        helper
                .setText(R.id.date, item.create_time)
                .setText(R.id.status_text, item.status_name)
                .setText(R.id.all_price, "¥" + String.format("%.2f", (item.cost ?: "0").toFloat()))
        helper.getView<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(c)
            this.adapter = adapter
            // The divider is added on the first bind only, so a recycled holder keeps one.
            if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 2,
                    c.resources.getColor(R.color.line_color)))
        }
        // The data is given after the adapter is attached, so the inner list shows this order's
        // goods.
        adapter.setNewData(item.goods_list)
    }
}
