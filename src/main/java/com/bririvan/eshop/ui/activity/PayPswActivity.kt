/*
 * Lets a logged-in user set a payment password using a verification code sent to the cellphone
 * stored in the cached "user_entity" LoginBean. Three text watchers each set one completion flag,
 * and the confirm button is enabled only once all three fields are non-empty. Confirm checks that
 * the two password fields match, then submits the password with the code. On success it marks the
 * cached user as having a payment password and closes. A 60-second countdown stops the code button
 * from being pressed again until it finishes.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.replaceContent
import kotlinx.android.synthetic.main.activity_paypsw.*

class PayPswActivity : BaseActivity() {
    // Each flag tracks whether one field is non-empty; only the watcher for that field writes it.
    private var codeComplete = false
    private var pswComplete = false
    private var pswConfirmComplete = false
    // Lazy, so the cache is read and cast on first use in initViews rather than at construction.
    private val phone by lazy { (CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean).cellphone }
    // A single 60-second timer ticking every second, created once and restarted on each successful
    // code request.
    val mTimeCountDown by lazy { TimeCountDown(60 * 1000, 1000) }

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, PayPswActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_paypsw

    override fun initViews() {
        phone_num.text = phone.replaceContent(3, 7, "****")
        get_check_code.click {
            MMApi.sendSetDealPsw(object : RequestCallBack<String>() {
                override fun onSuccess(entity: String, message: String) {
                    mTimeCountDown.start()
                    // The button stays disabled until TimeCountDown.onFinish re-enables it.
                    get_check_code.isEnabled = false
                    T.show(this@PayPswActivity, message, 1)
                }

                override fun onError(exception: Throwable) {
                    handleThrowable(exception, this@PayPswActivity)
                }
            })
        }
        check_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Enabling needs all three flags. For example, if the user fills check_code, then
                // new_psw, then old_psw, the button is enabled only by the last watcher. Clearing
                // any field disables it at once.
                if (s!!.isNotEmpty()) {
                    codeComplete = true
                    if (pswComplete && pswConfirmComplete) {
                        setBcg(true)
                    }
                } else {
                    codeComplete = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        old_psw.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    // Text in old_psw drives pswConfirmComplete, so it acts as the confirmation
                    // field for new_psw.
                    pswConfirmComplete = true
                    if (pswComplete && codeComplete) {
                        setBcg(true)
                    }
                } else {
                    pswConfirmComplete = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        new_psw.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    pswComplete = true
                    if (pswConfirmComplete && codeComplete) {
                        setBcg(true)
                    }
                } else {
                    pswComplete = false
                    setBcg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        comfirm.click {
            // After this check both fields hold the same text, so sending old_psw below submits
            // the same value as new_psw.
            if (old_psw.text.toString() != new_psw.text.toString()) {
                T.show(this@PayPswActivity, "两次输入的密码不一致", 2)
                return@click
            }
            MMApi.setDealPsw(old_psw.text.toString(), check_code.text.toString(), object : RequestCallBack<String>() {
                override fun onStart() {
                    LoadingDialogUtil.showLoadingDialog(this@PayPswActivity)
                }

                override fun onSuccess(entity: String, message: String) {
                    LoadingDialogUtil.closeLoading()
                    // The cached bean is read, changed and written back, so later reads of
                    // "user_entity" see that a payment password is set.
                    val uEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
                    uEntity.isset_dealpasswd = "1"
                    CacheDiskUtils.getInstance().put("user_entity", uEntity)
                    T.show(this@PayPswActivity, message, 1)
                    finish()
                }

                override fun onError(exception: Throwable) {
                    LoadingDialogUtil.closeLoading()
                    handleThrowable(exception, this@PayPswActivity)
                }
            })
        }
    }

    // Keeps the button's look and its enabled state in step, so the button is never shown as
    // active while it is disabled.
    private fun setBcg(flag: Boolean) {
        if (flag) {
            comfirm.setBackgroundResource(R.drawable.new_login_btn_selected)
        } else {
            comfirm.setBackgroundResource(R.drawable.new_login_btn_normal)
        }
        comfirm.isEnabled = flag
    }

    inner class TimeCountDown(ms: Long, interval: Long) : CountDownTimer(ms, interval) {
        override fun onFinish() {
            get_check_code.text = "重新获取"
            get_check_code.setTextColor(resources.getColor(R.color.normal_pink))
            get_check_code.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Shows whole seconds left, truncated; for example, 59800 ms left shows 59.
            get_check_code.text = "重新获取(${millisUntilFinished / 1000})"
        }
    }
}
