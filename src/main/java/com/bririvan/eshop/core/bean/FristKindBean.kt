/*
 * Top-level category; children nest two levels deep, and the leaves carry a value and a picture.
 */
package com.bririvan.eshop.core.bean

/** Three-level category tree. */
data class FristKindBean(val label: String, val children: List<ChildrenBeanX>) {

    data class ChildrenBeanX(val label: String, val children: List<ChildrenBean>) {

        data class ChildrenBean(val label: String, val value: String, val category_pic: String)
    }
}
