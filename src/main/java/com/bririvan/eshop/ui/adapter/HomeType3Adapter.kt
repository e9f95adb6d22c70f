/*
 * Binds one goods entry per row of the type-3 home list, showing its picture, name, sale price and
 * struck-through shoppe price. It also registers the buy button so its taps reach the adapter's
 * child-click listener. MainAdapter feeds it at most two goods per section.
 */
package com.bririvan.eshop.ui.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.HomeGoodsBean
import com.bririvan.eshop.core.tools.loadImage

/**
 * Describe:首页type3类型的adapter
 */
class HomeType3Adapter : BaseQuickAdapter<HomeGoodsBean.DataBean.GoodsListBean, BaseViewHolder>(R.layout.item_home_type3item) {

    override fun convert(helper: BaseViewHolder, item: HomeGoodsBean.DataBean.GoodsListBean) {
        loadImage(helper.getView<ImageView>(R.id.img), item.main_pic)
        // A null price is read as "0" and shows ¥0.00; a price of "12.5" shows ¥12.50.
        helper.setText(R.id.price, "¥" + String.format("%.2f", (item.price ?: "0").toFloat()))
                .setText(R.id.title, item.goods_name)
                .getView<TextView>(R.id.origin_price).apply {
                    // Assigning flags replaces every existing paint flag with strike-through
                    // alone, which is why anti-aliasing is switched back on next.
                    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    paint.isAntiAlias = true
                    text = "¥" + String.format("%.2f", (item.shoppe ?: "0").toFloat())
                }
        // Taps on buy go to the child-click listener, not the item-click listener.
        helper.addOnClickListener(R.id.buy)
    }
}
