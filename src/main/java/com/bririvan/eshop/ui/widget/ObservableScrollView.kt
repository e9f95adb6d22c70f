package com.bririvan.eshop.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

/**
 * ScrollView that reports each scroll change (view, x, y, old x, old y), e.g. for a title bar that turns
 * opaque once the page scrolls past its header image.
 */
class ObservableScrollView(c: Context, attrs: AttributeSet?) : ScrollView(c, attrs) {
    private var listener: ((View, Int, Int, Int, Int) -> Unit)? = null

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    fun setOnScollChangedListener(l: (View, Int, Int, Int, Int) -> Unit) {
        listener = l
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Runs after super, with new x and y first, then old. Nothing is reported while no
        // listener is set.
        listener?.invoke(this, l, t, oldl, oldt)
    }
}
