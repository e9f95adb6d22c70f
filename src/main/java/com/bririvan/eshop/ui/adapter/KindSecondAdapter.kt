/*
 * Shows second-level category tiles, each with its label and a picture loaded from category_pic
 * through loadImageCenter.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.FristKindBean
import com.bririvan.eshop.core.tools.loadImageCenter

class KindSecondAdapter : BaseQuickAdapter<FristKindBean.ChildrenBeanX.ChildrenBean, BaseViewHolder>(R.layout.item_kind_secondrv) {
    override fun convert(helper: BaseViewHolder, item: FristKindBean.ChildrenBeanX.ChildrenBean?) {
        helper.setText(R.id.good_label,item?.label)
        val imageView=helper.getView<ImageView>(R.id.good_img)
        // The URL is passed as is, with no check for null or empty.
        val url=item!!.category_pic
        loadImageCenter(imageView,url)
    }

}
