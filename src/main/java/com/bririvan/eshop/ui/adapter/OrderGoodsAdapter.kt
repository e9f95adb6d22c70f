/*
 * Binds one goods line of an order list item. It shows the picture when present, the name, the
 * price to two decimals and the quantity, followed by an attribute summary that joins every
 * attribute value.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.OrderListBean
import com.bririvan.eshop.core.tools.loadImage

class OrderGoodsAdapter : BaseQuickAdapter<OrderListBean.GoodsListBean, BaseViewHolder>(R.layout.item_ordergoods) {

    override fun convert(helper: BaseViewHolder, item: OrderListBean.GoodsListBean) {

        if (item.goods_pic != null) {
            helper.getView<ImageView>(R.id.img).loadImage(item.goods_pic)
        }

        helper.setText(R.id.goods_name, item.goods_name)
                .setText(R.id.price, "¥ " + String.format("%.2f", (item.goods_price ?: "0").toFloat()))
                .setText(R.id.number, "x" + item.goods_number)

        // The attribute summary uses the first attribute's name followed by every value joined
        // with ";". For example, "Color" with values red and blue gives "Color:red;blue".
        val buffer = StringBuffer()
        if (item.attr != null && item.attr.isNotEmpty()){
            for (i in item.attr.indices){
                buffer.append(item.attr[i].attrvalue)
                // The separator is skipped after the last value, so no trailing ";" appears.
                if (i != item.attr.size - 1) buffer.append(";");
            }
            helper.setText(R.id.attr, item.attr[0].attr + ":" + buffer)
        } else {
            helper.setText(R.id.attr, "null")
        }

    }
}
