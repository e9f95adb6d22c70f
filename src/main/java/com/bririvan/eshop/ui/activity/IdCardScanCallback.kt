/*
 * Handles the OkHttp reply to an ID card recognition request for one side of the card, and applies
 * the outcome to EditAddressActivity. The body is read and parsed with Gson on the callback
 * thread. Every view or field change is then posted to the main thread with runOnUiThread. A
 * recognized front fills the name and ID number inputs, while a recognized back changes nothing. A
 * rejected or empty recognition, or a parse error, restores that side's placeholder image, shows a
 * retry toast, clears the stored image value, calls toggleVisibility on that side's delete icon
 * and clears its changed flag.
 */
package com.bririvan.eshop.ui.activity

import android.widget.EditText
import android.widget.ImageView
import com.google.gson.Gson
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.IDCardBackBean
import com.bririvan.eshop.core.bean.IDCardUpBean
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.toggleVisibility
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * side selects which bean is parsed, which views are reset and which activity fields are cleared.
 */
internal class IdCardScanCallback(private val activity: EditAddressActivity, private val side: String) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        // onFailure runs off the main thread, so error handling that may touch the UI is posted to
        // it.
        activity.runOnUiThread { e.handleThrowable(activity) }
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // "back" is the reverse side of the ID card, anything else the front
            if (side == "back") {
                // The body is read here, before posting, so the network read stays off the main
                // thread. The !! throws into the catch below when there is no body, and malformed
                // JSON also ends up there.
                val reply: IDCardBackBean = Gson().fromJson(response.body()!!.string(), IDCardBackBean::class.java)
                // The try only covers reading and parsing; this block runs later on the main
                // thread, outside it.
                activity.runOnUiThread {
                    if (reply.reason == "成功") {
                        // A success reply with neither begin nor department set counts as a failed
                        // scan. With either one present, the back side is accepted and nothing
                        // else changes.
                        if (reply.result.begin.isNullOrEmpty() && reply.result.department.isNullOrEmpty()) {
                            activity.findViewById<ImageView>(R.id.img2)
                                .setImageResource(R.drawable.img_photo_down)
                            T.show(activity, "身份证背面解析失败,请重试", 3)
                            // idcardBack and picBackChanged are cleared together on every
                            // back-side failure path, so the activity sees no back image pick.
                            activity.idcardBack = ""
                            activity.findViewById<ImageView>(R.id.delete_2)
                                .toggleVisibility()
                            activity.picBackChanged = false
                        }
                    } else {
                        activity.findViewById<ImageView>(R.id.img2)
                            .setImageResource(R.drawable.img_photo_down)
                        T.show(activity, "身份证背面解析失败,请重试", 3)
                        activity.idcardBack = ""
                        activity.findViewById<ImageView>(R.id.delete_2)
                            .toggleVisibility()
                        activity.picBackChanged = false
                    }
                }
            } else {
                val reply: IDCardUpBean = Gson().fromJson(response.body()!!.string(), IDCardUpBean::class.java)
                activity.runOnUiThread {
                    if (reply.reason == "成功") {
                        // For example, a success reply with realname "" and idcard "" lands here.
                        // A reply with only a name goes to the branch below and writes an empty ID
                        // number.
                        if (reply.result.realname.isNullOrEmpty() && reply.result.idcard.isNullOrEmpty()) {
                            activity.findViewById<ImageView>(R.id.img1)
                                .setImageResource(R.drawable.img_photo_up)
                            T.show(activity, "身份证正面解析失败,请重试", 3)
                            activity.idcardFront = ""
                            activity.findViewById<ImageView>(R.id.delete_1)
                                .toggleVisibility()
                            activity.picFrontChanged = false
                        } else {
                            // Both inputs are overwritten with the recognized text; passing the
                            // char array with start 0 and the full length copies the whole string.
                            activity.findViewById<EditText>(R.id.edit_name)
                                .setText(reply.result.realname.toCharArray(), 0, reply.result.realname.length)
                            activity.findViewById<EditText>(R.id.edit_idcard)
                                .setText(
                                    reply.result.idcard.toCharArray(),
                                    0,
                                    reply.result.idcard.length
                                )
                        }
                    } else {
                        activity.findViewById<ImageView>(R.id.img1)
                            .setImageResource(R.drawable.img_photo_up)
                        T.show(activity, "身份证正面解析失败,请重试", 3)
                        activity.idcardFront = ""
                        activity.findViewById<ImageView>(R.id.delete_1).toggleVisibility()
                        activity.picFrontChanged = false
                    }
                }
            }
        } catch (e: Exception) {
            // Body and parse errors reset the same views and fields as a rejected reply, with side
            // choosing which set.
            activity.runOnUiThread {
                if (side == "back") {
                    activity.findViewById<ImageView>(R.id.img2)
                        .setImageResource(R.drawable.img_photo_down)
                    T.show(activity, "身份证背面解析失败,请重试", 3)
                    activity.idcardBack = ""
                    activity.findViewById<ImageView>(R.id.delete_2).toggleVisibility()
                    activity.picBackChanged = false
                } else {
                    activity.findViewById<ImageView>(R.id.img1)
                        .setImageResource(R.drawable.img_photo_up)
                    T.show(activity, "身份证正面解析失败,请重试", 3)
                    activity.idcardFront = ""
                    activity.findViewById<ImageView>(R.id.delete_1).toggleVisibility()
                    activity.picFrontChanged = false
                }
            }

        }
    }

}
