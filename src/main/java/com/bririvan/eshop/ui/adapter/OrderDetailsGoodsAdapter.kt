/*
 * Binds one goods line of an order's details. It loads the picture when one is present and shows
 * the name, the price to two decimals, the quantity as "x" plus the number, and the first
 * attribute.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.OrderDetailsBean
import com.bririvan.eshop.core.tools.loadImage

class OrderDetailsGoodsAdapter : BaseQuickAdapter<OrderDetailsBean.GoodsListBean, BaseViewHolder>(R.layout.item_ordergoods) {

    override fun convert(helper: BaseViewHolder, item: OrderDetailsBean.GoodsListBean) {

        if (item.goods_pic != null) {
            helper.getView<ImageView>(R.id.img).loadImage(item.goods_pic)
        }
        // A null goods_price shows as "¥ 0.00".
        helper.setText(R.id.goods_name, item.goods_name)
                .setText(R.id.price, "¥ " + String.format("%.2f", (item.goods_price ?: "0").toFloat()))
                .setText(R.id.number, "x" + item.goods_number)

        // Only the first attribute is shown, as "attr:attrvalue". With no attributes, the literal
        // text "null" is set.
        if (item.attr.isNotEmpty()) {
            helper.setText(R.id.attr, item.attr[0].attr + ":" + item.attr[0].attrvalue)
        } else {
            helper.setText(R.id.attr, "null")
        }

    }
}
