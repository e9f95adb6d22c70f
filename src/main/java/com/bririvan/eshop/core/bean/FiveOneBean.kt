package com.bririvan.eshop.core.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** Goods of the "51" invite activity; type is the layout the app gives it. */
data class FiveOneBean(
        var fid: String,
        var pic: String,
        var goods_name: String,
        var shoppe: String?,
        var total_store: String?,
        var type: Int
) : MultiItemEntity {
    override fun getItemType() = type
}
