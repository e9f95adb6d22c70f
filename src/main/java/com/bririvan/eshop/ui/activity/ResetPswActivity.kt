/*
 * Runs a password reset screen where the user enters a phone number, requests a verification code
 * and sets a new password, then submits all three through MMApi. Three completion flags, updated
 * by text watchers on the three fields, decide through setBcg whether the commit button is enabled
 * and how it looks. A successful code request locks the code button and starts a one-minute
 * countdown that unlocks it again at the end. A successful reset shows the server message and
 * closes the screen.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.activity_resetpsw.*

class ResetPswActivity : BaseActivity() {
    // These flags record whether the phone, code and password fields are non-empty; the watchers
    // check them together so commit is enabled only when all three are true.
    private var phoneCompleted = false
    private var codeCompleted = false
    private var pswCompleted = false

    // Built on first use and reused for every code request: 60000 ms in total with a tick every
    // 1000 ms.
    val mTimeCountDown: TimeCountDown by lazy { TimeCountDown(60000, 1000) }

    override fun initViews() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        //如果登陆输入过手机号的话，给手机号赋值
        val phoneStr = intent.getStringExtra("phone")
        // A phone number passed in through start fills the field and marks it complete, so only
        // the code and password still need typing before commit turns on.
        if (phoneStr.isNotEmpty()) {
            edit_phone.setText(phoneStr.toCharArray(), 0, phoneStr.length)
            phoneCompleted = true
        }

        // Starts disabled; only setBcg turns it on.
        commit.isEnabled = false

        reset_label.addTab(reset_label.newTab().setText("重设密码"))

        back.click { finish() }

        get_check_code.click({
            // With no phone number a toast is shown and no request is sent.
            if (edit_phone.text.toString().isEmpty()) {
                T.show(this, "请先输入手机号", 2)
                return@click
            }
            MMApi.getLoginCode(edit_phone.text.toString(), object : RequestCallBack<String>() {
                override fun onSuccess(entity: String?, message: String) {
                    // The button stays disabled until the countdown's onFinish enables it again,
                    // so no second request can be sent during that minute.
                    get_check_code.isEnabled = false
                    T.show(this@ResetPswActivity, message, 1)
                    mTimeCountDown.start()
                }

                override fun onError(exception: Throwable) {
                    exception.handleThrowable(this@ResetPswActivity)
                }
            })
        })

        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Typing text sets this flag but enables commit only if the other two are also
                // set; clearing the field always disables commit, whatever the other flags hold.
                if (s!!.length > 0) {
                    phoneCompleted = true
                    if (codeCompleted && pswCompleted) {
                        setBcg(true)
                    }
                } else {
                    phoneCompleted = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        check_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Same rule as the phone watcher, applied to the code field.
                if (s!!.length > 0) {
                    codeCompleted = true
                    if (phoneCompleted && pswCompleted) {
                        setBcg(true)
                    }
                } else {
                    codeCompleted = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        edit_psw.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Same rule again, for the password field.
                if (s!!.length > 0) {
                    pswCompleted = true
                    if (phoneCompleted && codeCompleted) {
                        setBcg(true)
                    }
                } else {
                    pswCompleted = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        commit.click({
            // Values are read at click time, after the watchers have confirmed that none of them
            // is empty.
            val phone = edit_phone.text.toString()
            val checkCode = check_code.text.toString()
            val psw = edit_psw.text.toString()

            MMApi.resetPsw(phone, checkCode, psw, object : RequestCallBack<String>() {
                override fun onStart() {
                    LoadingDialogUtil.showLoadingDialog(this@ResetPswActivity)
                }

                override fun onSuccess(entity: String?, message: String) {
                    // The dialog opened in onStart is closed on both success and error, so it does
                    // not stay on screen.
                    LoadingDialogUtil.closeLoading()
                    T.show(this@ResetPswActivity, message, 1)
                    finish()
                }

                override fun onError(exception: Throwable) {
                    LoadingDialogUtil.closeLoading()
                    exception.handleThrowable(this@ResetPswActivity)
                }

            })
        })
    }

    // Keeps look and state in step: the selected drawable goes with enabled, and the normal
    // drawable goes with disabled.
    private fun setBcg(full: Boolean) {
        if (full) {
            commit.setBackgroundResource(R.drawable.new_login_btn_selected)
        } else {
            commit.setBackgroundResource(R.drawable.new_login_btn_normal)
        }
        commit.isEnabled = full
    }

    inner  class TimeCountDown(ms:Long,interval:Long): CountDownTimer(ms,interval){
        /**
         * When the whole period has run out, the label, its pink color and the enabled state are
         * restored so a new code can be requested.
         */
        override fun onFinish() {
            get_check_code.text = "重新获取"
            get_check_code.setTextColor(resources.getColor(R.color.normal_pink))
            get_check_code.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            get_check_code.setTextColor(Color.parseColor("#999999"))
            // Seconds come from integer division of the remaining time, for example 42700 ms shows
            // 42.
            get_check_code.text = "重新获取(" + millisUntilFinished / 1000 + ")"
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_resetpsw
    }

    companion object {
        /**
         * The phone number travels as the "phone" extra, which initViews reads back.
         */
        fun start(c: Context, phone: String) {
            c.startActivity(Intent(c, ResetPswActivity::class.java).putExtra("phone", phone))
        }
    }
}
