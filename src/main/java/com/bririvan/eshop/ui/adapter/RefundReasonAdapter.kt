/*
 * Binds a refund reason row: the selection marker shows only when isSelected is true, and the
 * label fills the type text.
 */
package com.bririvan.eshop.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.RefundReasonBean

class RefundReasonAdapter:BaseQuickAdapter<RefundReasonBean,BaseViewHolder>(R.layout.item_refund) {
    override fun convert(helper: BaseViewHolder, item: RefundReasonBean) {
        // Both branches set visibility so a recycled row never keeps the previous item's marker.
        if (item.isSelected)
            helper.setVisible(R.id.selected,true)
        else
            helper.setVisible(R.id.selected,false)

        helper.setText(R.id.type,item.label)
    }
}
