/*
 * Binds each coupon of a list to the same coupon row layout, setting only its image through
 * loadImageCenter; no text or clicks are bound here.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.CouponsListBean
import com.bririvan.eshop.core.tools.loadImageCenter

class CouponsListAdapter : BaseQuickAdapter<CouponsListBean, BaseViewHolder>(R.layout.item_coupons_view) {

    override fun convert(helper: BaseViewHolder, item: CouponsListBean) {
        loadImageCenter(helper.getView<ImageView>(R.id.img), item.image)

    }
}
