/*
 * Collects an ID-card number and two picture paths in a dialog anchored to the bottom, which
 * cannot be cancelled by a tap outside or by the back key. Picking a picture is left to the host:
 * a tap on a slot calls selectePicture with 1 or 2. The host then calls show(which, path) to store
 * and display the result. Commit passes the trimmed text and both current paths to onclicked and
 * does not dismiss the dialog.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.core.ui.TitleBar
import kotlinx.android.synthetic.main.dialog_idcard.*

class IDcardInfoDialog(val c: Context) : BaseDialog(c) {

    var onclicked: ((idCard: String, path1: String, path2: String) -> Unit)? = null
    private var path1 = ""
    private var path2 = ""
    var selectePicture: ((Int) -> Unit)? = null

    init {
        path1 = ""
        path2 = ""
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        titlebar.setLeftBtnVisible(false)
        idcard_input.clearFocus()
        // The cursor is shown only after the user taps the field, because clearFocus leaves the
        // field unfocused when the dialog opens.
        idcard_input.click {
            idcard_input.isCursorVisible = true
        }
        titlebar.setOnRightClickListener(object : TitleBar.OnRightClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        add_pic_1.click {
            selectePicture?.invoke(1)
        }

        add_pic_2.click {
            selectePicture?.invoke(2)
        }

        commit.click {
            // A slot that was never filled through show(which, path) arrives as an empty string.
            onclicked?.invoke(idcard_input.text.toString().trim(), path1, path2)
        }
    }

    fun show(which: Int, path: String) {
        // Any value other than 1, for example 0 or 3, fills slot 2.
        if (which == 1) {
            path1 = path
            add_pic_1.loadImage(path)
        } else {
            path2 = path
            add_pic_2.loadImage(path)
        }
        super.show()
    }

    fun show(status:Int){
        // Nothing in this class makes these views visible again, so after show(2) they stay hidden
        // for the life of the dialog.
        if(status==2){
            add_pic_1.visibility = View.GONE
            add_pic_2.visibility = View.GONE
            upload_photo_label.visibility = View.GONE
        }
        super.show()
    }

    override fun getGravity(): Int = Gravity.BOTTOM
    override fun getLayoutRes(): Int = R.layout.dialog_idcard
    override fun setHeight(): Int = context.resources.getDimensionPixelSize(R.dimen.y700)
    override fun setWidth(): Int = ConstraintLayout.LayoutParams.MATCH_PARENT
}
