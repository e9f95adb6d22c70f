/*
 * Binds each SimpleBean to a key/value row. The row at layout position 0 forces the i view
 * visible, and every row reports clicks on i to the adapter's child-click listener.
 */
package com.bririvan.eshop.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.SimpleBean

class OrderDetailsDataAdapter : BaseQuickAdapter<SimpleBean,BaseViewHolder>(R.layout.item_orderdetail_data){

    override fun convert(helper: BaseViewHolder, item: SimpleBean) {
        helper.setText(R.id.name,item.key)
                .setText(R.id.value,item.value)
        if (helper.layoutPosition==0) helper.setGone(R.id.i,true)
        helper.addOnClickListener(R.id.i)
    }

}
