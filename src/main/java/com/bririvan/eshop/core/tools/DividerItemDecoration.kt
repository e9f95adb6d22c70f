/*
 * Reserves a strip after each list item and fills that same strip with a colour. getItemOffsets
 * and onDraw must agree on orientation and size, or the paint lands outside the reserved gap or
 * leaves part of it bare.
 */
package com.bririvan.eshop.core.tools

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Gap of [size] px after each item, painted in [color] (0 = transparent):
 * below items for orientation 1 (vertical), right of them for 0 (horizontal).
 */
class DividerItemDecoration(private val orientation: Int, private val size: Int, color: Int) :
    RecyclerView.ItemDecoration() {

    constructor(orientation: Int, color: Int) : this(orientation, 1, color)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; style = Paint.Style.FILL }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any orientation other than RecyclerView.VERTICAL (1) is treated as horizontal.
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, size) else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val lp = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == RecyclerView.VERTICAL) {
                // The strip starts past the child's bottom margin, where the reserved offset
                // begins. For example, bottom 300, margin 8 and size 1 fill rows 308 to 309.
                val top = child.bottom + lp.bottomMargin
                c.drawRect(child.left.toFloat(), top.toFloat(), child.right.toFloat(), (top + size).toFloat(), paint)
            } else {
                val left = child.right + lp.rightMargin
                c.drawRect(left.toFloat(), child.top.toFloat(), (left + size).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
