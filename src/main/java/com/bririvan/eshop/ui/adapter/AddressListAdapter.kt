/*
 * Binds each address into an item_address row with consignee, phone, full address and a default
 * checkbox. Non-default rows get an enabled, unchecked box, and default rows get a checked,
 * disabled one. A user check opens a confirm dialog. Confirming reports the row position through
 * onDefultChecked, and declining unchecks the box. Delete and edit are registered as child clicks
 * for the adapter's child-click listener.
 */
package com.bririvan.eshop.ui.adapter

import android.content.Context
import android.widget.CheckBox
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.AddressListBean

class AddressListAdapter (val c: Context): BaseQuickAdapter<AddressListBean, BaseViewHolder>(R.layout.item_address) {

    //checkbox事件
    var onDefultChecked:((position:Int) -> Unit)?= null

    override fun convert(helper: BaseViewHolder, item: AddressListBean) {
        helper
                .setText(R.id.name, item.consignee)
                .setText(R.id.tel, item.cellphone)
                .setText(R.id.address, item.province_name + item.city_name + item.areas_name + item.addr)
        // Only the exact string "0" counts as non-default; any other value, including empty, is
        // shown as the default.
        if (item.is_default == "0") {
            helper.setText(R.id.defult_checkbox, "设为默认")
            helper.setChecked(R.id.defult_checkbox,false)
            helper.getView<CheckBox>(R.id.defult_checkbox).isEnabled = true
        } else {
            helper.setText(R.id.defult_checkbox, "默认地址")
            helper.setChecked(R.id.defult_checkbox, true)
            helper.getView<CheckBox>(R.id.defult_checkbox).isEnabled = false
        }
        helper.addOnClickListener(R.id.delete)
                ?.addOnClickListener(R.id.edit)
                ?.setOnCheckedChangeListener(R.id.defult_checkbox, { buttonView, isChecked ->
                    if (isChecked){
                        // Skips changes made in code, such as setChecked in convert or the
                        // dialog's negative button, so only a real tap opens the dialog.
                        if (buttonView.isPressed) {
                            MaterialDialog.Builder(c).content("确定要设为默认地址吗?")
                                    .cancelable(false)
                                    .negativeText("否")
                                    .onNegative { _, _ ->
                                        helper.setChecked(R.id.defult_checkbox,false)
                                    }
                                    .positiveText("是")
                                    .onPositive { _, _ ->
                                        onDefultChecked?.invoke(helper.layoutPosition)
                                    }
                                    .contentGravity(GravityEnum.CENTER)
                                    .show()
                        }
                    }
                })
    }


}
