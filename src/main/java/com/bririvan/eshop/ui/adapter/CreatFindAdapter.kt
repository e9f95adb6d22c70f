/*
 * Shows a draggable list of picture cells. An item of type 1 shows the bitmap decoded from its
 * path, and any other type shows the add-picture placeholder. Both registered types inflate the
 * same layout, so only convert tells them apart.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.CreateFindBean
import com.bririvan.eshop.core.tools.ImageUtils

class CreatFindAdapter(data: MutableList<CreateFindBean>) : BaseItemDraggableAdapter<CreateFindBean, BaseViewHolder>(data) {

    init {
        setMultiTypeDelegate(object : MultiTypeDelegate<CreateFindBean>() {
            override fun getItemType(t: CreateFindBean?): Int {
                return t!!.itemType
            }
        })
        multiTypeDelegate.registerItemType(1, R.layout.item_creatfind)
            .registerItemType(2, R.layout.item_creatfind)
    }

    /**
     * Branches on the view type the delegate in init read from itemType, so type 1 loads from
     * item.path and type 2 shows add_img.
     */
    override fun convert(helper: BaseViewHolder, item: CreateFindBean) {
        if (helper.itemViewType == 1) {
            helper.getView<ImageView>(R.id.img).setImageBitmap(ImageUtils.getBitmap(item.path))
        } else {
            helper.getView<ImageView>(R.id.img).setImageResource(R.drawable.add_img)
        }
    }
}
