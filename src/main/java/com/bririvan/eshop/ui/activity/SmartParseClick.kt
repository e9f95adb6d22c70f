/*
 * Handles a tap on the smart address parse button in EditAddressActivity. It sends the free text
 * from smart_edit to MMApi.smartParseAddress and spreads the result over the delivery info rows of
 * the activity's list. The submit button is disabled and relabeled in onStart, then restored on
 * both success and error, so it cannot be tapped again while a request is pending. Rows are
 * reached through mAdapter.getViewByPosition at fixed positions 0 to 3, which assumes the row
 * order name, phone, region, detail. The callbacks update views directly, so they must be
 * delivered on the main thread.
 */
package com.bririvan.eshop.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.SmartParseBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.T

/**
 * Implemented as a (View) -> Unit so it can be passed wherever a click lambda is expected.
 */
internal class SmartParseClick(private val activity: EditAddressActivity) :
    (View) -> Unit {
    override fun invoke(v: View) {
        // Empty input is rejected locally with a toast and no request is sent. Input made only of
        // spaces is not empty, so it is still sent.
        if (activity.findViewById<EditText>(R.id.smart_edit).text.isEmpty()) {
            T.show(activity, "请输入要解析的地址", 2)
            return
        }
        MMApi.smartParseAddress(
            activity.findViewById<EditText>(R.id.smart_edit).text.toString(),
            object : RequestCallBack<SmartParseBean>() {
                override fun onStart() {
                    activity.findViewById<TextView>(R.id.smart_submit).text = "解析中"
                    activity.findViewById<TextView>(R.id.smart_submit).isEnabled = false
                }

                override fun onSuccess(entity: SmartParseBean?, message: String) {
                    // Without all three region ids only name and phone are filled in
                    if (entity!!.city_id.isNotEmpty()) {
                        if (entity!!.county_id.isNotEmpty()) {
                            // The full address is written only in this branch. Position 2 gets the
                            // three names joined by single spaces, so province A, city B and
                            // county C give "A B C". Position 3 gets the detail.
                            if (entity!!.province_id.isNotEmpty()) {
                                (activity.mAdapter.getViewByPosition(
                                    activity.findViewById(R.id.recyclerview),
                                    0,
                                    R.id.item_delivery_info
                                ) as EditText).setText(entity!!.name)
                                (activity.mAdapter.getViewByPosition(
                                    activity.findViewById(R.id.recyclerview),
                                    1,
                                    R.id.item_delivery_info
                                ) as EditText).setText(entity!!.mobile)
                                (activity.mAdapter.getViewByPosition(
                                    activity.findViewById(R.id.recyclerview),
                                    2,
                                    R.id.item_delivery_info
                                ) as EditText).setText(entity!!.province_name + " " + entity!!.city_name + " " + entity!!.county_name)
                                (activity.mAdapter.getViewByPosition(
                                    activity.findViewById(R.id.recyclerview),
                                    3,
                                    R.id.item_delivery_info
                                ) as EditText).setText(entity!!.detail)
                                // The region ids are stored on the activity only after a full
                                // parse, so a partial parse keeps whatever ids were chosen before.
                                activity.provice_id = entity!!.province_id
                                activity.city_id = entity!!.city_id
                                activity.area_id = entity!!.county_id
                            } else {
                                (activity.mAdapter.getViewByPosition(
                                    activity.findViewById(R.id.recyclerview),
                                    0,
                                    R.id.item_delivery_info
                                ) as EditText).setText(entity!!.name)
                                (activity.mAdapter.getViewByPosition(
                                    activity.findViewById(R.id.recyclerview),
                                    1,
                                    R.id.item_delivery_info
                                ) as EditText).setText(entity!!.mobile)
                                // The region and detail rows are left untouched here, so the user
                                // has to pick the region by hand.
                                T.show(activity, "地址解析失败,请手动选择", 3)
                            }
                        } else {
                            (activity.mAdapter.getViewByPosition(
                                activity.findViewById(R.id.recyclerview),
                                0,
                                R.id.item_delivery_info
                            ) as EditText).setText(entity!!.name)
                            (activity.mAdapter.getViewByPosition(
                                activity.findViewById(R.id.recyclerview),
                                1,
                                R.id.item_delivery_info
                            ) as EditText).setText(entity!!.mobile)
                            T.show(activity, "地址解析失败,请手动选择", 3)
                        }
                    } else {
                        (activity.mAdapter.getViewByPosition(
                            activity.findViewById(R.id.recyclerview),
                            0,
                            R.id.item_delivery_info
                        ) as EditText).setText(entity!!.name)
                        (activity.mAdapter.getViewByPosition(
                            activity.findViewById(R.id.recyclerview),
                            1,
                            R.id.item_delivery_info
                        ) as EditText).setText(entity!!.mobile)
                        T.show(activity, "地址解析失败,请手动选择", 3)
                    }
                    // This is reached after every branch above; it restores the label and
                    // re-enables the button that onStart disabled.
                    activity.findViewById<TextView>(R.id.smart_submit).text = "提交"
                    activity.findViewById<TextView>(R.id.smart_submit).isEnabled = true
                }

                // On error no row is changed; only the button is restored and a failure toast is
                // shown.
                override fun onError(exception: Throwable) {
                    activity.findViewById<TextView>(R.id.smart_submit).text = "提交"
                    activity.findViewById<TextView>(R.id.smart_submit).isEnabled = true
                    T.show(activity, "解析失败", 3)
                }

            }
        )
    }

}
