/*
 * Shows each child goods variant as a chip. The chip is highlighted when the variant is selected
 * and stretched when laid out by a FlexboxLayoutManager. Its text joins the first value of each
 * named attribute with ";".
 */
package com.bririvan.eshop.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.GoodsDetailsBean

class GoodsAttrAdapter : BaseQuickAdapter<GoodsDetailsBean.ChildGoodsListBean, BaseViewHolder>(R.layout.item_goods_attr) {
    override fun convert(helper: BaseViewHolder, item: GoodsDetailsBean.ChildGoodsListBean?) {
        helper.let {
            val tvSize = it.getView<TextView>(R.id.size)
            // item is assumed non-null; a null item throws here.
            if (item!!.selected) {
                tvSize.setBackgroundResource(R.drawable.login_btn_bg)
                tvSize.setTextColor(Color.parseColor("#ffffff"))
            } else {
                tvSize.setBackgroundResource(R.drawable.attr_btn_bg_normal)
                tvSize.setTextColor(Color.parseColor("#333333"))
            }

            val params = tvSize.layoutParams

            // flexGrow applies only under FlexboxLayoutManager, letting chips in one line share
            // the spare width.
            if (params is FlexboxLayoutManager.LayoutParams) {
                params.flexGrow = 1.0f
            }
            val contentName = StringBuffer()
            // Attributes with a null attrname add nothing. The ";" is decided by index, so values
            // "红" and "L" give "红;L".
            item.attr.forEachIndexed{index, value ->
                if (value.attrname !=null){
                    contentName.append(value.value[0].content)
                    if (index != item.attr.size - 1){
                        contentName.append(";")
                    }
                }
            }
            tvSize.text = contentName
        }
    }
}
