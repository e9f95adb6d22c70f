/*
 * Centered XPopup whose close image dismisses it and whose background image calls onClick. Views
 * are looked up in onCreate, and tapping the background leaves the popup open.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.CenterPopupView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.click

class GetGiftPopup(c: Context) : CenterPopupView(c) {
    var onClick: (() -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_getgift
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close).click {
            dismiss()
        }
        findViewById<ImageView>(R.id.bg).click {
            onClick?.invoke()
        }
    }
}
