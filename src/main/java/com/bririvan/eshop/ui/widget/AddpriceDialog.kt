/*
 * Bottom-anchored, full-width dialog that collects a whole-number amount and a mode of 0 or 1,
 * chosen with two image toggles, and passes both to confirmListener. Layout, size and gravity
 * reach BaseDialog through the overrides. All view wiring happens in init, which runs after
 * BaseDialog has already inflated the content view.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.ui.TitleBar

class AddpriceDialog(val c: Context) : BaseDialog(c) {
    var confirmListener: ((type: Int, point: Int) -> Unit)? = null
    var hideKeybordListener: (() -> Unit)? = null
    /**
     * This is the mode reported to confirmListener. It starts at 1, the value img2 selects, and
     * only ever changes to 0 or 1.
     */
    private var type: Int = 1

    override fun getLayoutRes(): Int {
        return R.layout.addprice_dialog
    }

    override fun setWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun setHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    init {
        findViewById<TitleBar>(R.id.titlebar).setLeftBtnVisible(false)
        findViewById<TitleBar>(R.id.titlebar).setOnRightClickListener(object : TitleBar.OnRightClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        val s = SpannableString("请输入加价/减价金额")
        val textSize: Int = 14
        // The second argument true makes the 14 a dip size, so the hint scales with screen
        // density, and the span covers the whole hint.
        val ss = AbsoluteSizeSpan(textSize, true)
        s.setSpan(ss, 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<EditText>(R.id.edit).hint = s
        findViewById<EditText>(R.id.edit).isCursorVisible = false

        findViewById<ImageView>(R.id.img1).click {
            // The guard makes a tap on the already chosen toggle do nothing. Otherwise the two
            // images swap between selected and normal.
            if (type != 0) {
                findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.pay_button_selected)
                findViewById<ImageView>(R.id.img2).setImageResource(R.drawable.pay_button_normal)
                type = 0
            }
        }
        findViewById<ImageView>(R.id.img2).click {
            if (type != 1) {
                findViewById<ImageView>(R.id.img2).setImageResource(R.drawable.pay_button_selected)
                findViewById<ImageView>(R.id.img1).setImageResource(R.drawable.pay_button_normal)
                type = 1
            }
        }

        findViewById<TextView>(R.id.confirm).click {
            // Text that is not a valid Int (empty, a lone sign, a value beyond the Int range) is
            // rejected here, so toInt() below cannot throw.
            if (findViewById<EditText>(R.id.edit).text.toString().toIntOrNull() == null) {
                T.show(c, "请先输入价格", 2)
            } else {
                // The listener runs before dismiss() and gets the mode and the parsed amount, e.g.
                // type 0 and 25 for the input "25". A leading minus, as in "-5", parses too.
                confirmListener?.invoke(type, findViewById<EditText>(R.id.edit).text.toString().toInt())
                dismiss()
            }
        }
    }
}
