/*
 * Supplies a new GoodsDetailsImgAdapter on each call, giving callers separate adapter instances.
 */
package com.bririvan.eshop.ui.activity

import com.bririvan.eshop.ui.adapter.GoodsDetailsImgAdapter

internal object GoodsDetailsImgAdapterProvider : () -> GoodsDetailsImgAdapter {
    override fun invoke(): GoodsDetailsImgAdapter {
        return GoodsDetailsImgAdapter()
    }
}
