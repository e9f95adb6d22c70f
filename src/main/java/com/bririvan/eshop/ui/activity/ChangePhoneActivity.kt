/*
 * A two-step screen for changing the account's phone number. In step one the user confirms a code
 * for the current, cached number. In step two the user enters a new number, gets a code for it,
 * and binds it. The presenter does the requests and calls back into the view methods below. The
 * `next` button's label holds the current step: `showNewPhoneLayout` sets it, and the click
 * handler branches on it. A successful bind writes the new number into the cached user entity and
 * sends the user back to login.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.replaceContent
import com.bririvan.eshop.mvp.BaseView
import com.bririvan.eshop.mvp.ChangePhoneContract
import com.bririvan.eshop.mvp.presenter.ChangePhonePresenter
import kotlinx.android.synthetic.main.activity_changenum.*

class ChangePhoneActivity:BaseActivity(),ChangePhoneContract.ChangePhoneView {

    // Read once from the disk cache; the non-null cast throws if the "user_entity" entry is
    // missing or is not a `LoginBean`.
    private val phone : String by lazy { (CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean).cellphone }

    private val mPresenter: ChangePhonePresenter by lazy { ChangePhonePresenter(this) }

    // Runs 60000 ms with 1000 ms ticks, so the label counts down from about 59 seconds. The lazy
    // instance is created once and reused for every resend.
    private val countDown: TimeCountDown by lazy { TimeCountDown(60000,1000) }


    private val newCountDown: NewTimeCountDown by lazy { NewTimeCountDown(60000,1000) }

    override fun initViews() {
        mPresenter.attachView(this)

        phone_num.text = phone.replaceContent(3,7,"****")
        get_check_code.click {
            mPresenter.getCode()
        }

        next.click {
            // This label check is the only step state. Before `showNewPhoneLayout` runs, the click
            // verifies the old number's code; afterwards it binds the new number.
            if(next.text =="绑定"){
                if(new_num.text.isEmpty()){
                    T.show(this,"请输入新的手机号",2)
                }else if(new_check_code.text.isEmpty()){
                    T.show(this,"请输入验证码",2)
                }else{
                    mPresenter.changePhone(new_num.text.toString().trim(),new_check_code.text.toString())
                }
            }else{
                if(check_code.text.isEmpty()){
                    T.show(this,"请输入验证码",2)
                }else{
                    mPresenter.checkCode(check_code.text.toString())
                }
            }
        }

        get_new_check_code.click {
            mPresenter.getNewCode(new_num.text.toString())
        }
    }



    inner class TimeCountDown(ms: Long, interval: Long) : CountDownTimer(ms, interval) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates: 45300 ms left shows as 45.
            get_check_code.text = "重新获取(" + millisUntilFinished / 1000 + ")"
        }

        /**
         * Undoes what `cutdown` did: it restores the pink colour and re-enables the button so the
         * code can be requested again.
         */
        override fun onFinish() {
            get_check_code.text = "重新获取"
            get_check_code.setTextColor(resources.getColor(R.color.normal_pink))
            get_check_code.isEnabled = true
        }
    }

    // Same countdown as `TimeCountDown`, but it drives the new-number button.
    inner class NewTimeCountDown(ms: Long, interval: Long) : CountDownTimer(ms, interval) {
        override fun onTick(millisUntilFinished: Long) {
            get_new_check_code.text = "重新获取(" + millisUntilFinished / 1000 + ")"
        }

        override fun onFinish() {
            get_new_check_code.text = "重新获取"
            get_new_check_code.setTextColor(resources.getColor(R.color.normal_pink))
            get_new_check_code.isEnabled = true
        }
    }

    override fun <T : Any?> showContent(data: T) {
    }

    override fun showError() {
    }

    override fun loading() {
        LoadingDialogUtil.showLoadingDialog(this)
    }

    override fun showLoading() {
    }

    override fun showEmpty() {
    }

    // Disables and greys the button before the timer starts, so repeat taps cannot request another
    // code during the 60 seconds.
    override fun cutdown() {
        get_check_code.isEnabled = false
        get_check_code.setTextColor(resources.getColor(R.color.normal_gray))
        countDown.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the presenter from calling back into views that no longer exist.
        mPresenter.detachView()
    }

    // Swaps step one's layouts for step two's. It relabels `next` so later clicks take the bind
    // branch, and cancels the old-number timer so it no longer ticks on the hidden button.
    override fun showNewPhoneLayout() {
        layout1.visibility = View.GONE
        layout2.visibility = View.GONE
        layout3.visibility = View.VISIBLE
        layout4.visibility = View.VISIBLE
        next.text = "绑定"
        countDown.cancel()
    }

    override fun countDownNew() {
        newCountDown.start()
    }

    override fun closeLoading() {
        LoadingDialogUtil.closeLoading()
    }

    override fun bindSuccess() {
        T.show(this,"绑定成功,请用新号码重新登录",1)
        // Re-reads the cached entity, sets its number to the bound one and writes it back, so
        // later cache reads get the new number.
        val userInfo = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
        userInfo.cellphone = new_num.text.toString()
        CacheDiskUtils.getInstance().put("user_entity",userInfo)

        NewLoginActivity.start(this)
        AppManager.finishAllActivity()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_changenum
    }

    companion object {
        fun start(c: Context) {
            val intent = Intent(c, ChangePhoneActivity::class.java)
            c.startActivity(intent)
        }
    }
}
