/*
 * Inflates the shopping-cart layout and sets up no views, arguments or loading; newInstance
 * returns one carrying an empty arguments bundle.
 */
package com.bririvan.eshop.ui.fragment

import android.os.Bundle
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment

class ShopFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_shopcar
    }

    override fun getBundle(bundle: Bundle?) {
    }

    override fun initViews(rootView: View) {
    }

    override fun lazyLoad() {
    }

    companion object {
        fun newInstance(): ShopFragment {
            val fragment = ShopFragment()
            val bgArgs = Bundle()
            // Arguments are a bundle with no keys rather than null.
            fragment.arguments = bgArgs
            return fragment
        }
    }


}
