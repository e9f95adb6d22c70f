/*
 * Renders each second-level category as a titled section with a three-column grid of its children.
 * Tapping a child opens NewSpecialActivity with that child's value and label and the fixed
 * argument "3".
 */
package com.bririvan.eshop.ui.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.FristKindBean
import com.bririvan.eshop.ui.activity.NewSpecialActivity

class SecondKindAdapter(private val c:Context):BaseQuickAdapter<FristKindBean.ChildrenBeanX, BaseViewHolder>(R.layout.item_secondkind) {
    override fun convert(helper: BaseViewHolder, item: FristKindBean.ChildrenBeanX) {
        helper.setText(R.id.title,item.label)
        val rv = helper.getView<RecyclerView>(R.id.rv)
        // A new layout manager and inner adapter are built on every bind, so a recycled row never
        // keeps the grid or click handler of the previous category.
        rv.layoutManager = GridLayoutManager(c,3)
        val adapter = KindSecondAdapter()
        rv.adapter =adapter
        adapter.setNewData(item.children)
        adapter.setOnItemClickListener { adapter, view, position ->
            NewSpecialActivity.start(c,item.children[position].value,item.children[position].label,"3")
        }
    }
}
