/*
 * Binds each SimpleBean to one money row, with the key in the name view and the value in the value
 * view. There is no per-position handling.
 */
package com.bririvan.eshop.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.SimpleBean

class OrderDetailsMoneyAdapter : BaseQuickAdapter<SimpleBean, BaseViewHolder>(R.layout.item_orderdetail_money) {

    override fun convert(helper: BaseViewHolder, item: SimpleBean) {
        helper.setText(R.id.name,item.key)
                .setText(R.id.value,item.value)
    }
}
