/*
 * Sets a drawable above or left of the text at an exact pixel size. setCompoundDrawables uses the
 * bounds set here rather than the intrinsic size. Each call clears the other three sides.
 */
package com.bririvan.eshop.core.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/** TextView whose top or left compound drawable is drawn at a given size. */
class DrawableTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setTopView(context: Context, @DrawableRes id: Int, w: Int, h: Int) {
        setCompoundDrawables(null, sized(context, id, w, h), null, null)
    }

    fun setLeftView(context: Context, @DrawableRes id: Int, w: Int, h: Int) {
        setCompoundDrawables(sized(context, id, w, h), null, null, null)
    }

    /**
     * A missing resource gives null, which leaves that side empty.
     */
    private fun sized(context: Context, id: Int, w: Int, h: Int): Drawable? =
        ContextCompat.getDrawable(context, id)?.apply { setBounds(0, 0, w, h) }
}
