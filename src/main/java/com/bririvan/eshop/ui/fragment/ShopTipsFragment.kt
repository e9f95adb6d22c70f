/*
 * Shows the shop tips layout and reports taps on its close view through closeListener, leaving
 * what closing does to the code that set it.
 */
package com.bririvan.eshop.ui.fragment

import android.os.Bundle
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.fragment_shop_tips.*

class ShopTipsFragment : BaseFragment() {

    // Null by default, in which case tapping close does nothing.
    var closeListener: (() -> Unit)? = null

    override fun getBundle(bundle: Bundle?) {
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_shop_tips
    }

    override fun initViews(rootView: View) {
        close.click {
            closeListener?.invoke()
        }
    }

    override fun lazyLoad() {
    }
}
