/*
 * Lists first-level category names and highlights one of them. The row whose layout position
 * equals position gets the selected background with white text, and every other row gets a white
 * background with black text.
 */
package com.bririvan.eshop.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R

class KindFirstAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_kind_firstrv, data) {

    /**
     * Changing this alone redraws nothing; a row picks up the new value only when convert runs for
     * it again.
     */
    var position = 0

    override fun convert(helper: BaseViewHolder, item: String) {
        if (position == helper.layoutPosition) {
            helper.setBackgroundRes(R.id.tv, R.drawable.kind_selected_bg).setTextColor(R.id.tv, 0xffffffff.toInt())
        } else {
            helper.setBackgroundColor(R.id.tv, 0xffffffff.toInt()).setTextColor(R.id.tv, 0xFF000000.toInt())
        }
        helper.setText(R.id.tv, item)
    }
}
