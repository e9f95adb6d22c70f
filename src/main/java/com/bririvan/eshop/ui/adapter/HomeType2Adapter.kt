/*
 * Shows each home DataBean as a single image loaded from group_pic, passing the loading drawable
 * as the placeholder resource.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.HomeGoodsBean
import com.bririvan.eshop.core.tools.loadImage

class HomeType2Adapter : BaseQuickAdapter<HomeGoodsBean.DataBean, BaseViewHolder>(R.layout.item_home_type2item){
    override fun convert(helper: BaseViewHolder, item: HomeGoodsBean.DataBean) {
        helper.getView<ImageView>(R.id.img).loadImage(item.group_pic, placeholderResId =  R.drawable.main_img_loading)

    }
}
