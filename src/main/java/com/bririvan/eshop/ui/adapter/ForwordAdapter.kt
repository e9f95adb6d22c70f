/*
 * Binds SpeciaBean.DataBean items into item_forward rows. The checkbox mirrors selected, the image
 * is the first picture, and the title, sn and both prices come from minPriceGoods.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.tools.loadImage

class ForwordAdapter : BaseQuickAdapter<SpeciaBean.DataBean, BaseViewHolder>(R.layout.item_forward) {
    override fun convert(helper: BaseViewHolder, item: SpeciaBean.DataBean) {
        helper.setChecked(R.id.checkbox, item.selected)
        // pic must hold at least one entry; an empty list throws here.
        helper.getView<ImageView>(R.id.img).loadImage(item.pic[0])
        helper.setText(R.id.title, item.minPriceGoods.goods_name)
                .setText(R.id.sn, "货号:" + item.minPriceGoods.sn)
                .setText(R.id.user_price, "代购价:¥${item.minPriceGoods.market_price}")
                .setText(R.id.price, "¥${item.minPriceGoods.user_price}")

        // With no attributes the size field shows the literal text "null". Otherwise it shows only
        // the first attribute's name and its first content, e.g. "颜色:红".
        if (item.minPriceGoods.attr == null || item.minPriceGoods.attr.isEmpty()) {
            helper.setText(R.id.size, "null")
        } else {
            helper.setText(R.id.size, StringBuffer()
                    .append("${item.minPriceGoods.attr[0].attr_name}:${item.minPriceGoods.attr[0].attr_content[0].content}"))

        }
    }
}
