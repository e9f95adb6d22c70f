/*
 * Shows a wrap-content, non-cancellable confirmation dialog inflated from dialog_giveup and
 * reports the user's choice through one callback. The positive button only closes the dialog. The
 * negative button hands control to confirmListener without closing it, so the caller decides
 * whether to dismiss.
 */
package com.bririvan.eshop.ui.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.click

// 我放弃了dialog

class GiveupDialog(context: Context) : Dialog(context) {
    /**
     * Must be assigned before the negative button is tapped, because it is invoked with a force
     * unwrap.
     */
    var confirmListener: (() -> Unit)? = null

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_giveup, null)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(dialogView)

        this.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window.attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.window.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.window.attributes.gravity = Gravity.NO_GRAVITY
        this.setCanceledOnTouchOutside(false)
        // With back presses and outside taps both blocked, the two buttons are the only way to
        // leave the dialog.
        this.setCancelable(false)


        this.findViewById<TextView>(R.id.positive).click {
            this.dismiss()
        }

        this.findViewById<TextView>(R.id.negative).click {
            confirmListener!!.invoke()
        }
    }

    override fun show() {
        super.show()
    }
}
