package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.HomeGoodsBean
import com.bririvan.eshop.core.tools.loadImage

class MainGoodsAdapter :
    BaseQuickAdapter<HomeGoodsBean.DataBean.GoodsListBean, BaseViewHolder>(R.layout.item_main_goods) {
    override fun convert(helper: BaseViewHolder, item: HomeGoodsBean.DataBean.GoodsListBean) {
        helper.getView<ImageView>(R.id.img).loadImage(item.main_pic)
        if (item.price.isNotEmpty()) {
            // A non-numeric price throws on toFloat. "12.5" shows as "¥12.50"; an empty price
            // clears the view, so a recycled row drops the previous item's price.
            helper.setText(R.id.price, "¥${String.format("%.2f", (item.price ?: "0").toFloat())}")
        } else {
            helper.setText(R.id.price, "")
        }
    }
}
