/*
 * Fills a spike-sale row from the item's minPriceGoods: the title, the attribute values joined
 * with semicolons, the prices, the stock and the picture. When type is "1", the button shows
 * either a buy state or a disabled sold-out state, and book_times of "0" means sold out. For any
 * other type, the button is passed to setGone with false. Taps on the button reach the adapter's
 * child-click listener.
 */
package com.bririvan.eshop.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.SeckillBean
import com.bririvan.eshop.core.tools.loadImage

class SeckillAdapter (val context:Context,private val type:String): BaseQuickAdapter<SeckillBean.ListBean, BaseViewHolder>(R.layout.item_seckill) {
    override fun convert(helper: BaseViewHolder, item: SeckillBean.ListBean?) {
        // Assigning flags replaces every paint flag, including anti-aliasing, which is why
        // anti-aliasing is switched back on in the next line.
        helper.getView<TextView>(R.id.old_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG//中划线
        helper.getView<TextView>(R.id.old_price).paint.isAntiAlias = true//抗锯齿
        helper.getView<TextView>(R.id.title).text=item?.minPriceGoods?.goods_name
        val buffer =StringBuffer()
        // Each attribute adds the content of its first value. A separator follows every entry
        // except the last, even one that added nothing, so attributes A, B and C with B empty give
        // "a;;c".
        item?.minPriceGoods?.attr?.forEachIndexed { index, attrBean ->
            if(attrBean.value!=null &&attrBean.value.isNotEmpty()){
                buffer.append(attrBean.value[0].content)
            }
            if(index!=item.minPriceGoods.attr.size-1)
                buffer.append(";")
        }
        helper.setText(R.id.size,buffer)
        if(type=="1") {
            //判断是否售罄
            if (item?.minPriceGoods?.book_times == "0") {
                //售罄状态
                helper.setBackgroundRes(R.id.btn, R.drawable.shape_seckill_soldout)
                helper.setText(R.id.btn, "    售罄    ")
                helper.getView<TextView>(R.id.btn).isEnabled = false
            } else {
                helper.setBackgroundRes(R.id.btn, R.drawable.shape_seckill_normal)
                helper.setText(R.id.btn, "立即购买")
                helper.getView<TextView>(R.id.btn).isEnabled = true
            }
        }else{
            helper.setGone(R.id.btn,false)
        }

        // Prices are formatted to two decimals and a null becomes "0", so a spike_price of "12.5"
        // shows as "¥12.50" and a null one as "¥0.00".
        helper.setText(R.id.price,"¥${String.format("%.2f",(item!!.minPriceGoods.spike_price?:"0").toFloat())}")
            .setText(R.id.old_price,"¥${String.format("%.2f",(item.minPriceGoods.shoppe?:"0").toFloat())}")
            .setText(R.id.num,"库存:${item.minPriceGoods.book_times?:"0"}件")
        loadImage(helper.getView<ImageView>(R.id.img),item.goods_pic)
        helper.getView<TextView>(R.id.btn).setTextColor(Color.WHITE)
        helper.addOnClickListener(R.id.btn)
    }
}
