/*
 * Runs the sign-up form inside LoginActivity, and casts mContext to that activity, so it must be
 * hosted there. The code button sends the phone number through MMApi.sendCode. On success it
 * disables the button and starts the host's mTimeCounter; resetCode and regainCode later restore
 * or relabel it. Two text watchers keep one flag per field and push their combined state to the
 * host through setBcg. The host reads the entered values through the public getters.
 */
package com.bririvan.eshop.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.ui.activity.LoginActivity
import com.bririvan.eshop.ui.activity.UserProtocalActivity
import com.bririvan.eshop.ui.widget.InviteDialog
import kotlinx.android.synthetic.main.fragment_register.*

class RegisterFragment : BaseFragment() {


    // Each flag is written only by its own field's watcher, and setBcg(true) needs both to be
    // true.
    private var codeComplete = false
    private var phoneComplete = false

    override fun getLayoutRes() = R.layout.fragment_register

    override fun initViews(rootView: View) {
        get_check_code.click {
            val phone = register_phone.text.toString()
            // Only an empty phone blocks the request; its format is not checked.
            if (phone.isEmpty()) {
                T.show(mContext, "请先输入手机号", 2)
                return@click
            }
            MMApi.sendCode(phone, object : RequestCallBack<String>() {
                override fun onStart() {
                    LoadingDialogUtil.showLoadingDialog(mContext,"获取中...")
                }

                override fun onSuccess(entity: String?, message: String) {
                    LoadingDialogUtil.closeLoading()
                    T.show(mContext, message, 1)
                    // Greys out and disables the button, so no second code can be requested until
                    // resetCode runs.
                    get_check_code.setTextColor(Color.parseColor("#999999"))
                    get_check_code.setBackgroundResource(R.drawable.checkcode_countdown_btn)
                    get_check_code.isEnabled = false
                    (mContext as LoginActivity).mTimeCounter.start()
                }

                // The button stays enabled here, so the user can retry at once.
                override fun onError(exception: Throwable) {
                    exception.handleThrowable(mContext)
                    LoadingDialogUtil.closeLoading()
                }
            })
        }
        register_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The flag is recomputed from the full current text, so clearing the field sets it
                // to false and sends setBcg(false).
                phoneComplete = s!!.isNotEmpty()
                if (phoneComplete && codeComplete) {
                    (mContext as LoginActivity).setBcg(true)
                } else {
                    (mContext as LoginActivity).setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        register_check.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                codeComplete = s!!.isNotEmpty()
                if (phoneComplete && codeComplete) {
                    (mContext as LoginActivity).setBcg(true)
                } else {
                    (mContext as LoginActivity).setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        how_to_get_code.click { InviteDialog(mContext).apply { show() } }
        user_contract.click {
            UserProtocalActivity.start(mContext, "http://203.0.113.20/default/html/userinfo.html", "用户协议")
        }
    }

    // These getters read the text at call time and do no checking.
    fun getPhone() = register_phone.text.toString()
    fun getCode() = register_check.text.toString()
    fun getInvite() = register_invitecode.text.toString()

    fun getCheckBox(): Boolean = checkbox.isChecked
    fun resetCode() {
        get_check_code.text = "重新获取"
        get_check_code.setTextColor(resources.getColor(R.color.normal_pink))
        get_check_code.setBackgroundResource(R.drawable.register_btn_bg)
        get_check_code.isEnabled = true
    }

    // Converts milliseconds to whole seconds by truncating division, so 59999 shows as 59.
    fun regainCode(time: Long) {
        get_check_code.text = "重新获取(${time / 1000})"
    }

    companion object {
        /**
         * The Bundle is empty, and getBundle ignores it anyway.
         */
        fun newInstance(): RegisterFragment = RegisterFragment().apply { arguments = Bundle() }
    }

    override fun getBundle(bundle: Bundle) {
    }

    override fun lazyLoad() {
    }

}
