/*
 * Runs a password-change screen for the user whose phone number is cached on disk. Three text
 * watchers each keep one completeness flag, and the confirm button is enabled only while the code,
 * old-password and new-password fields are all non-empty. The code button asks the server for a
 * verification code and, once that succeeds, locks itself while a one-minute countdown runs.
 * Confirm sends the phone, code and both passwords, shows a loading dialog, and closes the screen
 * on success.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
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
import kotlinx.android.synthetic.main.activity_changepsw.*

class ChangePswActivity : BaseActivity() {
    // Read lazily from the cached LoginBean stored under "user_entity"; the same number feeds the
    // masked label and both requests.
    private val phone: String by lazy { (CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean).cellphone }
    // 60000 ms total with a tick every 1000 ms, so the retry label counts down about once per
    // second for one minute.
    private val mTimeCountDown: TimeCountDown by lazy { TimeCountDown(60000, 1000) }
    // All three flags start false, matching the confirm button being disabled in initViews.
    private var codeComplete = false
    private var pswComplete = false
    private var oldComplete = false


    companion object {
        fun start(c: Context) {
            return c.startActivity(Intent(c, ChangePswActivity::class.java))
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_changepsw

    override fun initViews() {
        // Starts disabled because no field has text yet; setBcg is the only place that re-enables
        // it.
        comfirm.isEnabled = false
        // Only the label is masked; requests still use the full number.
        phone_num.text = phone.replaceContent(3, 7, "****")
        check_code.addTextChangedListener(object : TextWatcher {
            // Whichever field is filled last sees the other two flags set and enables confirm, so
            // typing order does not matter; clearing any one field disables it at once.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    codeComplete = true
                    if (pswComplete && oldComplete) {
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
                    oldComplete = true
                    if (pswComplete && codeComplete) {
                        setBcg(true)
                    }
                } else {
                    oldComplete = false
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
                    if (oldComplete && codeComplete) {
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

        get_check_code.click {
            // Only a successful response locks the button and starts the countdown; on error it
            // stays enabled for another try.
            MMApi.getLoginCode(phone, object : RequestCallBack<String>() {
                override fun onSuccess(entity: String?, message: String) {
                    get_check_code.isEnabled = false
                    T.show(this@ChangePswActivity, message, 1)
                    mTimeCountDown.start()
                }

                override fun onError(exception: Throwable) {
                    exception.handleThrowable(this@ChangePswActivity)
                }
            })
        }

        comfirm.click {
           // Arguments go as phone, code, new password, then old password.
           MMApi.changePsw(phone,check_code.text.toString(),new_psw.text.toString(),old_psw.text.toString(), object : RequestCallBack<String>() {
               override fun onStart() {
                   LoadingDialogUtil.showLoadingDialog(this@ChangePswActivity)
               }
                override fun onSuccess(entity: String?, message: String) {
                    // The loading dialog is closed on both success and error so it never stays up
                    // after the request ends.
                    LoadingDialogUtil.closeLoading()
                    T.show(this@ChangePswActivity, message, 1)
                    finish()
                }

                override fun onError(exception: Throwable) {
                    LoadingDialogUtil.closeLoading()
                    exception.handleThrowable(this@ChangePswActivity)
                }
            })
        }
    }

    // Keeps the button's background and its enabled state in step, so a highlighted button is
    // always clickable.
    private fun setBcg(flag: Boolean) {
        if (flag) {
            comfirm.setBackgroundResource(R.drawable.new_login_btn_selected)
        } else {
            comfirm.setBackgroundResource(R.drawable.new_login_btn_normal)
        }
        comfirm.isEnabled = flag
    }

    // Inner so the timer can reach the activity's views and resources.
    inner class TimeCountDown(ms: Long, interval: Long) : CountDownTimer(ms, interval) {
        /**
         * Restores the retry label, colour and enabled state once the minute runs out.
         */
        override fun onFinish() {
            get_check_code.text = "重新获取"
            get_check_code.setTextColor(resources.getColor(R.color.normal_pink))
            get_check_code.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the remainder, e.g. 42300 ms left shows 42.
            get_check_code.text = "重新获取(" + millisUntilFinished / 1000 + ")"
        }
    }
}
