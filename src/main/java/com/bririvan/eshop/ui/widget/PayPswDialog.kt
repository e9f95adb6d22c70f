/*
 * Wraps a PayPsdInputView in a dialog that the title bar's right button closes and a tap outside
 * cannot. The only callback acted on is inputFinished, which hands the entered password to
 * finishListener and hides the keyboard. After show, a delayed task focuses the input and opens
 * the keyboard. reShow clears the entered digits first, so the same dialog can be shown again for
 * another attempt.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.bririvan.eshop.R
import com.bririvan.eshop.core.ui.TitleBar
import kotlinx.android.synthetic.main.dialog_paypsw.*

class PayPswDialog(c: Context) : BaseDialog(c) {

    var finishListener: ((String) -> Unit)? = null

    init {
        titlebar.setLeftBtnVisible(false)
        titlebar.setOnRightClickListener(object : TitleBar.OnRightClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        setCanceledOnTouchOutside(false)
        // onDifference and onEqual are left empty, so only a finished entry has any effect.
        payinput.setComparePassword(object : PayPsdInputView.onPasswordListener {
            override fun onDifference(oldPsd: String?, newPsd: String?) {

            }

            override fun onEqual(psd: String?) {
            }

            override fun inputFinished(inputPsd: String?) {
                if (finishListener != null) {
                    finishListener!!(inputPsd!!)
                }
                // The keyboard is hidden whether or not a listener is set; the dialog itself stays
                // open.
                closeKeyBord(payinput, context)
            }
        })
    }

    override fun getLayoutRes(): Int = R.layout.dialog_paypsw

    private fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    // Without cleanPsd, the previous digits would still be in the input when the dialog reappears.
    fun reShow(){
        payinput.cleanPsd()
        show()
    }

    override fun show() {
        super.show()
        // The 200 ms delay gives the dialog window time to appear before focus is requested;
        // showSoftInput usually has no effect on a view that is not yet focused in a visible
        // window.
        payinput.postDelayed(object :Runnable{
            override fun run() {
                payinput.isFocusable = true
                payinput.isFocusableInTouchMode = true
                payinput.requestFocus()
                val inputManager = payinput.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(payinput, 0)
            }
        },200)
    }
}
