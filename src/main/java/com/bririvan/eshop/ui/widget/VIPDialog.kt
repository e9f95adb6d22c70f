package com.bririvan.eshop.ui.widget

import android.content.Context
import android.view.Gravity
import com.bririvan.eshop.R
import kotlinx.android.synthetic.main.dialog_vip.*

/**
 * Shown once after the gift-bag order is paid: congratulates the user on becoming a 店员会员.
 */
class VIPDialog(c: Context) : BaseDialog(c) {

    // Looked up after BaseDialog's constructor has run. Tapping the button only closes the dialog.
    init {
        vip_ok.setOnClickListener { dismiss() }
    }

    override fun getLayoutRes(): Int = R.layout.dialog_vip
    override fun getGravity(): Int = Gravity.CENTER
}
