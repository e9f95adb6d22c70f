/*
 * Bottom sheet that remembers a position passed to show(position), reports it through onClick when
 * the download button is tapped, then closes.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.click

class DownloadDialog(c: Context) : BaseDialog(c) {
    var position: Int = 0
    var onClick: ((Int) -> Unit)? = null

    /**
     * Use this overload rather than plain show() so the position matches the item. Otherwise the
     * last stored value, initially 0, is reported.
     */
    fun show(position: Int) {
        this.position = position
        super.show()
    }

    override fun getLayoutRes(): Int {
        return R.layout.popup_download
    }

    override fun setWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun setHeight(): Int {
        // Height comes from a dimension resource in pixels. Context is usable here because it
        // belongs to the Dialog, not to this subclass.
        return context.resources.getDimensionPixelSize(R.dimen.y360)
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    init {
        window!!.setWindowAnimations(R.style.ActionSheetDialogAnimation)
        findViewById<ImageView>(R.id.close).click {
            dismiss()
        }
        findViewById<TextView>(R.id.download_btn).click {
            onClick?.invoke(position)
            dismiss()
        }
        setCanceledOnTouchOutside(true)
    }
}
