/*
 * Binds SpeciaBean.DataBean items into gift-bag rows: a circular image, the goods name, the price
 * and the total value. The sold marker is toggled from the stock count.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.tools.drawable
import com.bririvan.eshop.core.tools.loadCircle

class GiftBagAdapter : BaseQuickAdapter<SpeciaBean.DataBean, BaseViewHolder>(R.layout.item_gitbag) {
    override fun convert(helper: BaseViewHolder, item: SpeciaBean.DataBean) {
        helper.let {
            // An empty picture list falls back to the loading drawable instead of indexing pic[0].
            if (item.pic.isNotEmpty())
                it.getView<ImageView>(R.id.img).loadCircle(item.pic[0])
            else
                it.getView<ImageView>(R.id.img).drawable(R.drawable.main_img_loading)
            // Both amounts treat null as 0 and format to two decimals, so user_price "9.9" shows
            // "¥9.90".
            it.setText(R.id.title, item.minPriceGoods.goods_name)
                    .setText(R.id.price, "¥${String.format("%.2f", (item.minPriceGoods.user_price
                            ?: "0").toFloat())}")
                    .setText(R.id.guige, "总价值 ¥${String.format("%.2f", (item.minPriceGoods.shoppe
                            ?: "0").toFloat())}")
                    .setGone(R.id.selled, (item.total_store ?: "0").toInt() < 1)
        }
    }
}
