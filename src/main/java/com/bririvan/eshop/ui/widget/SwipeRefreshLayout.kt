package com.bririvan.eshop.ui.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The support library's pull-to-refresh layout under the app's own name, as MessageDetailsActivity binds it.
 */
class SwipeRefreshLayout(c: Context, attrs: AttributeSet?) : android.support.v4.widget.SwipeRefreshLayout(c, attrs)
