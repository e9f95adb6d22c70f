/*
 * Hosts a login fragment and a register fragment in one container and swaps them by show/hide,
 * acting as the view for LoginPresenter. The shared login_btn reads isLogin to either ask the
 * presenter to check the login input or, once the agreement box is ticked, to register. The
 * presenter reads input through the userName/register getters and reports back through
 * showLoading, showContent, registerSuccess and showError, which share one blocking progress
 * dialog. Both success paths cache the LoginBean, set the login flag, open HomeActivity and finish
 * this screen.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowManager
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.RxKeyboardTool
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.mvp.LoginContract
import com.bririvan.eshop.mvp.presenter.LoginPresenter
import com.bririvan.eshop.ui.fragment.LoginFragment
import com.bririvan.eshop.ui.fragment.RegisterFragment
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), LoginContract.LoginView {
    // Presenter callback for a failed input check; it only shows a toast.
    override fun checkedFailed() {
        T.show(this, "手机号和密码不能为空", 2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard from opening when the screen first appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    companion object {
        fun start(c: Context) {
            val i = Intent(c, LoginActivity::class.java)
            c.startActivity(i)
        }
    }

    // Tracks which tab is selected; the login_btn handler set last in initViews branches on it.
    private var isLogin = true
    // Both fragments are created with the activity and stay added, so tab switches only show or
    // hide them and their views are not rebuilt.
    private val mLoginFragament = LoginFragment.newInstance()
    private val mRegisterFragment = RegisterFragment.newInstance()

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initViews() {
        supportFragmentManager.beginTransaction()
                .add(R.id.content, mLoginFragament)
                .show(mLoginFragament)
                .add(R.id.content, mRegisterFragment)
                .hide(mRegisterFragment)
                .commit()


        login_btn.click {
            RxKeyboardTool.hideSoftInput(this@LoginActivity)
        }

        login_tab.click {
            login_tab.setTextColor(resources.getColor(R.color.normal_pink))
            register_tab.setTextColor(resources.getColor(R.color.normal_gray))
            // Skips the transaction when the login fragment is already on screen, e.g. on a
            // repeated tap of the selected tab.
            if (!mLoginFragament.isVisible) {
                supportFragmentManager.beginTransaction()
                        .show(mLoginFragament)
                        .hide(mRegisterFragment)
                        .commit()
            }
            login_btn.text = "登录"
            isLogin = true
        }

        register_tab.click {
            login_tab.setTextColor(resources.getColor(R.color.normal_gray))
            register_tab.setTextColor(resources.getColor(R.color.normal_pink))
            if (!mRegisterFragment.isVisible) {
                supportFragmentManager.beginTransaction()
                        .show(mRegisterFragment)
                        .hide(mLoginFragament)
                        .commit()
            }
            login_btn.text = "注册"
            isLogin = false


        }

        login_btn.click {
            if (isLogin) mPresenter.checkUser()
            else {
                // Registration goes ahead only when the fragment's checkbox is ticked; otherwise a
                // toast asks for it.
                if (mRegisterFragment.getCheckBox()) {
                    mPresenter.register()
                } else {
                    T.show(this@LoginActivity, "请先勾选用户协议", 2)
                }
            }

        }
    }

    // True enables login_btn with the active background and false disables it with the normal one,
    // so look and clickability always change together.
    fun setBcg(flag: Boolean) {
        if (flag) login_btn.setBackgroundResource(R.drawable.login_btn_bg)
        else login_btn.setBackgroundResource(R.drawable.login_btn_bg_normal)
        login_btn.isEnabled = flag
    }

    // Built on the first showLoading; it cannot be cancelled by back or an outside touch, so it
    // stays until showContent, showError or registerSuccess dismisses it.
    private val mLoadingLog: MaterialDialog by lazy {
        MaterialDialog.Builder(this)
                .content("正在登录中...")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .contentGravity(GravityEnum.CENTER)
                .build()
    }

    // Read from the fragment on each access, so the presenter gets the field text as it is at call
    // time.
    override val userName: String get() = mLoginFragament.phone

    override val userPsw: String get() = mLoginFragament.psw


    override fun showEmpty() {
    }

    override fun showLoading() {
        mLoadingLog.show()
    }

    // The cast needs data to be a LoginBean; any other type throws ClassCastException.
    override fun <T> showContent(data: T) {
        mLoadingLog.dismiss()
        CacheDiskUtils.getInstance().put("user_entity", data as LoginBean)
        SPUtils.getInstance().put("user_login", true)
        com.bririvan.eshop.core.tools.T.show(this, "登录成功", 1)
        HomeActivity.start(this@LoginActivity)
        MMApi.resetEntity()
        finish()

    }

    override fun showError() {
        mLoadingLog.dismiss()

    }

    override val registerName: String get() = mRegisterFragment.getPhone()

    override val registerPsw: String get() = TODO("not implemented")

    override val registerCode: String get() = mRegisterFragment.getCode()

    override val registerInvite: String get() = mRegisterFragment.getInvite()

    override fun registerSuccess(bean: LoginBean) {
        mLoadingLog.dismiss()
        CacheDiskUtils.getInstance().put("user_entity", bean)
        SPUtils.getInstance().put("user_login", true)
        HomeActivity.start(this@LoginActivity)
        MMApi.resetEntity()
        T.show(this, "注册成功", 1)
        finish()
    }


    // 60 000 ms in 1000 ms steps: about 60 ticks pass the remaining time to the register fragment,
    // then onFinish calls resetCode. Nothing in this class starts it.
    val mTimeCounter: TimeCountDown by lazy { TimeCountDown(1 * 60 * 1000, 1000) }

    inner class TimeCountDown(ms: Long, interval: Long) : CountDownTimer(ms, interval) {

        override fun onFinish() {
            mRegisterFragment.resetCode()
        }

        override fun onTick(millisUntilFinished: Long) {
            mRegisterFragment.regainCode(millisUntilFinished)
        }

    }

    // Same 60 s countdown, driving the login fragment instead.
    val loginTimeCounter: LoginTime by lazy { LoginTime(1 * 60 * 1000, 1000) }

    inner class LoginTime(ms: Long, interval: Long) : CountDownTimer(ms, interval) {

        override fun onFinish() {
            mLoginFragament.resetCode()
        }

        override fun onTick(millisUntilFinished: Long) {
            mLoginFragament.regainCode(millisUntilFinished)
        }

    }


    // Cancels both countdowns so no tick reaches a fragment after destroy, then detaches the
    // presenter's view.
    override fun onDestroy() {
        super.onDestroy()
        mTimeCounter.cancel()
        loginTimeCounter.cancel()
        mPresenter.detachView()
    }

    private val mPresenter: LoginPresenter by lazy {
        LoginPresenter(this)
    }

    // Runs after all delegates above are set up
    init {
        mPresenter.attachView(this)
    }
}
