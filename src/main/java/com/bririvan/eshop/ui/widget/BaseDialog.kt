/*
 * Base for dialogs that builds its window in the constructor: it inflates the subclass layout,
 * drops the title, makes the background transparent and applies the width, height and gravity that
 * the subclass overrides return. This init runs before any subclass initializer, so those
 * overrides are called on a partly built object and must not read subclass properties. Subclass
 * init blocks run afterwards and can already find views.
 */
package com.bririvan.eshop.ui.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

abstract class BaseDialog(context: Context) : Dialog(context) {
    abstract fun getLayoutRes(): Int

    open fun setWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    open fun setHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    open fun getGravity(): Int {
        return Gravity.NO_GRAVITY
    }

    init {
        val view: View = LayoutInflater.from(context).inflate(getLayoutRes(), null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val window: Window = window!!
        val lp: WindowManager.LayoutParams = window.getAttributes()
        lp.width = setWidth()
        lp.height = setHeight()
        lp.gravity = getGravity()
        window.setAttributes(lp)
    }

    /**
     * Touches that reach the dialog itself hide the soft keyboard of whichever view holds focus,
     * then fall through to the default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (currentFocus != null) {
            val inputMethodManager: InputMethodManager = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                0
            )
        }
        return super.onTouchEvent(event)
    }
}
