/*
 * Shows each picture URL or path of a post in its img view through loadImage.
 */
package com.bririvan.eshop.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.loadImage

class FindImgAdapter(val c: Context) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_find_img) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        loadImage(helper.getView(R.id.img), item!!)
    }
}
