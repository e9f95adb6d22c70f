/*
 * Centred XPopup notice. Close dismisses it, while btn only calls onClick, so the caller decides
 * whether to dismiss.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.popup_notify.view.*

class NotifyPopup(c: Context): CenterPopupView(c) {

    var onClick:(()->Unit)? = null

    override fun onCreate() {
        super.onCreate()
        close.click { dismiss() }
        btn.click { onClick?.invoke() }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_notify
}
