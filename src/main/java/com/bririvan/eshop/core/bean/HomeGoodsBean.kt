package com.bririvan.eshop.core.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/** Old native home page, cached as "home_cache". */
data class HomeGoodsBean(var data: List<DataBean>) : Serializable {

    /** Server items keep item type -1; the app re-types the ones it builds. */
    data class DataBean(
            var auto_id: String = "",
            var group_name: String = "",
            var group_pic: String = "",
            var alt: String = "",
            var end_time: String? = null,
            var public_time: String? = null,
            var goods_number: String = "",
            var goods_list: List<GoodsListBean> = listOf(),
            @get:JvmName("itemTypeValue") @set:JvmName("itemTypeValue") var itemType: Int = -1
    ) : MultiItemEntity, Serializable {

        override fun getItemType() = itemType

        data class GoodsListBean(
                var main_pic: String = "",
                var price: String = "",
                var goods_name: String = "",
                var shoppe: String? = null
        ) : Serializable
    }
}
