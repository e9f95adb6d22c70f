/*
 * Binds one child-goods option chip. Its background follows isSelected, it may grow inside a
 * flexbox layout, and its text is the first value of each attribute that has an attrname, joined
 * by semicolons.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.SeckillBean

class SeckillAttrAdapter:BaseQuickAdapter<SeckillBean.ListBean.ChildGoodsListBean,BaseViewHolder>(R.layout.item_goods_attr){
    override fun convert(helper: BaseViewHolder, item: SeckillBean.ListBean.ChildGoodsListBean?) {
        val view = helper.getView<TextView>(R.id.size)
        if (item!!.isSelected)
            view.setBackgroundResource(R.drawable.login_btn_bg)
        else
            view.setBackgroundResource(R.drawable.login_btn_bg_normal)
        // The grow factor is set only when the view sits under a FlexboxLayoutManager, so the same
        // item layout still binds under other layout managers.
        if( view.layoutParams is FlexboxLayoutManager.LayoutParams){
            val lp = view.layoutParams as   FlexboxLayoutManager.LayoutParams
            lp.flexGrow =1f
        }
        val buffer = StringBuffer()
        // An attribute with a null attrname is skipped, and so is its separator.
        item.attr.forEachIndexed { index, attrBean ->
            if(attrBean.attrname !=null){
                buffer.append(attrBean.value[0].content)
                if(index!=item.attr.size-1)
                    buffer.append(";")
            }
        }
        view.text = buffer
    }

}
