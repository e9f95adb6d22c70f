/*
 * Renders one row per logistics company, with its logo loaded into the icon view and its company
 * name set as text.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.LogisticsCompanyBean
import com.bririvan.eshop.core.tools.loadImage

class LogicticsAdapter : BaseQuickAdapter<LogisticsCompanyBean, BaseViewHolder>(R.layout.item_logistics) {
    override fun convert(helper: BaseViewHolder, item: LogisticsCompanyBean) {

        val imageView = helper.getView<ImageView>(R.id.icon)
        // The logo value is passed unchanged to loadImage.
        loadImage(imageView, item.logo)
        helper.setText(R.id.logistics_name, item.company_name)
    }

}
