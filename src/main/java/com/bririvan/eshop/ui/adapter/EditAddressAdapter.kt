/*
 * Builds an address form from a list of label and value rows, setting each row up by its position
 * rather than by its data. Position 0 takes a name, 1 a phone number, 2 a tap-to-pick address, 3
 * the detailed address and 4 a default switch. Taps on row 2 reach the host through the adapter's
 * child click listener, and the switch writes its state back into its item.
 */
package com.bririvan.eshop.ui.adapter

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kyleduo.switchbutton.SwitchButton
import com.bririvan.eshop.R
import com.bririvan.eshop.mvp.model.AddressModel

class EditAddressAdapter(datas: MutableList<AddressModel>) : BaseQuickAdapter<AddressModel, BaseViewHolder>(R.layout.item_editaddress, datas) {

    override fun convert(helper: BaseViewHolder, item: AddressModel) {
        helper.setText(R.id.pinned_label, item.label).setText(R.id.msg, item.value)
        val msg: EditText = helper.getView(R.id.msg)
        // Rows are told apart only by layoutPosition, so the list must keep this order. Positions
        // past 4 get only the label and value set above.
        when (helper.layoutPosition) {
            0 -> {
                msg.hint = "请填写真实姓名,确保正常发货"
                msg.setSingleLine(true)
                msg.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
            }
            1 -> {
                msg.hint = "请输入收货人手机号码"
                msg.setSingleLine(true)
                msg.inputType = InputType.TYPE_CLASS_PHONE
                msg.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            }
            2 -> {
                // Not focusable, so no keyboard opens. The click is routed by addOnClickListener
                // to the adapter's child click listener for the host to handle.
                msg.setFocusable(false)
                msg.hint = "点击选择地址"
                helper.addOnClickListener(R.id.msg)
            }
            3 -> {
                msg.hint = "请输入详细地址"
                msg.maxLines = 2
                msg.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    // Removes the last character while the text wraps past three lines. For
                    // example, a paste that makes four lines loses its last character, and that
                    // delete fires this watcher again.
                    override fun afterTextChanged(s: Editable?) {
                        val layout = msg.layout
                        if (layout.lineCount > 3) {
                            msg.text.delete(msg.text.length - 1, msg.text.length)
                        }
                    }
                })
                msg.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            }
            4 -> {
                helper.setVisible(R.id.msg, false)
                val button: SwitchButton = helper.getView(R.id.sb_ios)
                button.setChecked(item.isDefult)
                helper.setVisible(R.id.sb_ios, true)
                val title: TextView = helper.getView(R.id.pinned_label)
                val lp = title.layoutParams
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                title.layoutParams = lp
                msg.setMinLines(2)
                msg.gravity = Gravity.TOP
                // Stores the switch state on the fifth item of the list itself, so the default
                // flag lives in the data rather than only in the view.
                button.setOnCheckedChangeListener { _, isChecked ->
                    data[4].isDefult = isChecked
                }
            }
        }
    }
}
