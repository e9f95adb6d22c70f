/*
 * Wraps ConstraintLayout so a caller can switch child touch handling off and on at runtime through
 * needIntercept.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent

class MainConstraintLayout(c: Context,attrs:AttributeSet) : ConstraintLayout(c,attrs) {

    private var isInterceptor = false

    // When enabled, touch events are kept from reaching the children
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return isInterceptor
    }

    /**
     * The flag is read on every intercept check, so the change applies to the next touch event.
     */
    fun needIntercept(isInterceptor:Boolean){
        this.isInterceptor = isInterceptor
    }
}
