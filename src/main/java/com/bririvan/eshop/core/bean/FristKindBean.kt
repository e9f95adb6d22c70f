package com.bririvan.eshop.core.bean

/** Three-level category tree. */
data class FristKindBean(var label: String, var children: List<ChildrenBeanX>) {

    data class ChildrenBeanX(var label: String, var children: List<ChildrenBean>) {

        data class ChildrenBean(var label: String, var value: String, var category_pic: String)
    }
}
