/*
 * Binds the order-confirmation rows from OrderBean. Adapter positions 1, 2 and 3 get the freight,
 * coupon and subtotal labels, while any other position keeps the label text it already has.
 */
package com.bririvan.eshop.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.OrderBean

class OrderComfirmAdapter(data: MutableList<OrderBean>) : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order, data) {

    override fun convert(helper: BaseViewHolder, item: OrderBean) {
        when (helper.adapterPosition) {
            1 -> helper.setText(R.id.name, "运费")
            2 -> helper.setText(R.id.name, "优惠券")
            3 -> helper.setText(R.id.name, "小计")
        }


        // Only the position-3 value gets a "¥ " prefix, so "12.00" becomes "¥ 12.00".
        if (helper.adapterPosition==3)
            helper.setText(R.id.value,"¥ "+item.value)
        else
        helper.setText(R.id.value,item.value)
        // A showArrow of true makes the arrow visible, and false removes it from the layout.
        helper.setGone(R.id.arrow,item.showArrow)
    }

}
