package com.bririvan.eshop.core.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** Goods of the "51" invite activity; type is the layout the app gives it. */
data class FiveOneBean(
        val fid: String,
        val pic: String,
        val goods_name: String,
        val shoppe: String?,
        val total_store: String?,
        var type: Int
) : MultiItemEntity {
    /**
     * Returns type unchanged, so the layout follows whatever type holds.
     */
    override fun getItemType() = type
}
