/*
 * Binds home goods list items: the main picture, the current price with a "¥" prefix or blank, and
 * a struck-through shoppe price.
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

class HomeType1Adapter : BaseQuickAdapter<HomeGoodsBean.DataBean.GoodsListBean, BaseViewHolder>(R.layout.item_home_type1item){
    override fun convert(helper: BaseViewHolder, item: HomeGoodsBean.DataBean.GoodsListBean) {
        helper.getView<ImageView>(R.id.img).loadImage(item.main_pic)
        if (!item.price.isNullOrEmpty())
            // When price is null or empty the text is cleared.
            helper.setText(R.id.pinned_price,  "¥${item.price}")
        else helper.setText(R.id.pinned_price, "")
        // Assigning flags clears anti-aliasing along with any other flag, so it is re-enabled on
        // the next line.
        helper.getView<TextView>(R.id.old_money).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        helper.getView<TextView>(R.id.old_money).paint.isAntiAlias = true
        // The struck-through field shows the original (counter) price, shoppe; none shows "¥0".
        helper.getView<TextView>(R.id.old_money).text = "¥${item.shoppe ?: "0"}"
    }
}
