/*
 * Login input screen that keeps one flag per field recording whether the phone and code fields
 * hold text, and reports the combined state to the hosting LoginActivity through setBcg. Every
 * call to the host casts mContext to LoginActivity, so this fragment only works inside that
 * activity. Tapping the get-code button sends the phone number to MMApi.getLoginCode. On success
 * the button is greyed and disabled, and the activity's loginTimeCounter is started. resetCode and
 * regainCode only change that button's label and style, and nothing here calls them. onResume
 * refills the phone field from the user saved in the disk cache.
 */
package com.bririvan.eshop.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.ui.activity.LoginActivity
import kotlinx.android.synthetic.main.fragment_login.*

/**
 * @description:登录输入框界面
 */
class LoginFragment: BaseFragment() {
    companion object{
        /**
         * The Bundle is empty, and getBundle ignores whatever it receives.
         */
        fun newInstance() = LoginFragment().apply { arguments = Bundle() }
    }

    // Both start false; initViews sets them from the fields and, like onResume, may change the
    // button before any edit.
    private var phoneComplete: Boolean = false
    private var codeComplete: Boolean = false

    override fun getLayoutRes(): Int = R.layout.fragment_login

    override fun getBundle(bundle: Bundle?) {
    }

    override fun initViews(rootView: View) {
        // Moves the cursor to the end of any text already in the phone field.
        edit_phone.setSelection(edit_phone.text.length)
        val phone = edit_phone.text.length > 0
        val code = login_check.text.length > 0
        phoneComplete = phone
        codeComplete = code
        // This only switches the login button on; if either field is empty, the button stays as
        // the activity left it.
        if (phone && code) (mContext as LoginActivity).setBcg(true)
        initEvent()
    }

    // Trimmed, so a field holding only spaces yields an empty string here.
    val phone: String get() {
        return edit_phone.text.toString().trim()
    }

    val psw:String get() {
        return login_check.text.toString().trim()
    }

    override fun lazyLoad() {
    }

    private fun initEvent() {
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A non-empty phone enables the button only when the code flag is also set;
                // clearing the field always disables it, whatever the code field holds.
                if (s!!.isNotEmpty()) {
                    phoneComplete = true
                    if (codeComplete) (mContext as LoginActivity).setBcg(true)
                } else {
                    phoneComplete = false
                    (mContext as LoginActivity).setBcg(false)
                }
            }
        })
        login_check.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Mirrors the phone watcher, with the two flags' roles swapped.
                if (s!!.isNotEmpty()) {
                    codeComplete = true
                    if (phoneComplete) (mContext as LoginActivity).setBcg(true)
                } else {
                    codeComplete = false
                    (mContext as LoginActivity).setBcg(false)
                }
            }
        })
        get_check_code.click {
            val phone = edit_phone.text.toString()
            // The check uses the untrimmed text, so a phone made only of spaces is still sent.
            if (phone.isEmpty()) {
                T.show(mContext, "请先输入手机号", 2)
                return@click
            }
            MMApi.getLoginCode(phone, object : RequestCallBack<String>() {
                override fun onStart() {
                    LoadingDialogUtil.showLoadingDialog(mContext, "获取中...")
                }

                override fun onSuccess(entity: String?, message: String) {
                    LoadingDialogUtil.closeLoading()
                    T.show(mContext, message, 1)
                    get_check_code.setTextColor(Color.parseColor("#999999"))
                    get_check_code.setBackgroundResource(R.drawable.checkcode_countdown_btn)
                    // The button stays disabled until resetCode runs.
                    get_check_code.isEnabled = false
                    (mContext as LoginActivity).loginTimeCounter.start()
                }

                // Closes the loading dialog that onStart opened before handing the error to
                // handleThrowable.
                override fun onError(exception: Throwable) {
                    LoadingDialogUtil.closeLoading()
                    handleThrowable(exception, mContext)
                }
            })
        }
    }

    fun resetCode() {
        get_check_code.text = "重新获取"
        get_check_code.setTextColor(resources.getColor(R.color.normal_pink))
        get_check_code.setBackgroundResource(R.drawable.register_btn_bg)
        get_check_code.isEnabled = true
    }

    fun regainCode(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 45,300 ms shows as 45 seconds.
        get_check_code.text = "重新获取(" + millisUntilFinished / 1000 + ")"
    }

    override fun onResume() {
        super.onResume()
        // 自动填写上次登录的手机号
        val user: LoginBean? = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
        user?.let {
            val phone = it.cellphone
            // setText fires the text watchers registered on this field, which update the flag and
            // may change the button.
            edit_phone.setText(phone.toCharArray(), 0, phone.length)
            edit_phone.setSelection(phone.length)
            // The flag is set here even though the button is not updated directly.
            phoneComplete = true
        }
    }
}
