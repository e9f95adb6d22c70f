/*
 * Shows the personal-menu entries as DrawableTextViews, each with its label as text and an icon on
 * top. The icon comes from iconList at the row's layout position, so entry i always gets icon i.
 */
package com.bririvan.eshop.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.ui.DrawableTextView

class PersonalItemAdapter(val c: Context, data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_personal,data) {

    /**
     * There are nine icons in a fixed order. A data list longer than nine makes the lookup in
     * convert throw.
     */
    private val iconList= mutableListOf(R.drawable.icon_balance,R.drawable.user_icon_myshop,R.drawable.icon_team,R.drawable.icon_coupon,
    R.drawable.user_icon_buy_history,R.drawable.icon_address,R.drawable.my_release,R.drawable.icon_contact,R.drawable.help_center)

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.drawabletext,item)
        // The top icon is sized to the x20 dimension in both width and height.
        helper.getView<DrawableTextView>(R.id.drawabletext)
            .setTopView(c,iconList[helper.layoutPosition],
                w = c.resources.getDimensionPixelSize(R.dimen.x20),
                h = c.resources.getDimensionPixelSize(R.dimen.x20))
    }


}
