/*
 * Binds each bank entry to an item_bank row: the image at bank_url is loaded into the img view
 * through loadImage, and the bank name is set as text.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.BankBean
import com.bririvan.eshop.core.tools.loadImage

class BankListAdapter : BaseQuickAdapter<BankBean, BaseViewHolder>(R.layout.item_bank) {

    override fun convert(helper: BaseViewHolder, item: BankBean) {
        loadImage(helper.getView<ImageView>(R.id.img), item.bank_url)
        helper.setText(R.id.bank_name, item.bank_name)
    }
}
