/*
 * Loads each image URL string of the goods details into a photo row. A null item throws at the !!
 * call.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.loadPhoto

class GoodsDetailsImgAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_goodsdetailsimg) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.let {
            it.getView<ImageView>(R.id.img).loadPhoto(item!!)

        }
    }
}
