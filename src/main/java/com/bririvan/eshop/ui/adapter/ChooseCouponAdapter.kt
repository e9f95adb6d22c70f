/*
 * Binds each coupon available to a pre-order to the coupon row layout, setting only its
 * image_normal picture through loadImageCenter; no text or clicks are bound here.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.tools.loadImageCenter

class ChooseCouponAdapter : BaseQuickAdapter<PreOrderBean.AvailableCouponBean, BaseViewHolder>(R.layout.item_coupons_view) {

    override fun convert(helper: BaseViewHolder, item: PreOrderBean.AvailableCouponBean) {
        loadImageCenter(helper.getView<ImageView>(R.id.img), item.image_normal)

    }
}
