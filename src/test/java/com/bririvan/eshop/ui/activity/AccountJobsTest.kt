package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.mvp.NewLoginContract
import com.bririvan.eshop.mvp.presenter.NewLoginPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AccountJobsTest : AccountRig() {

    /** The login screen's side of NewLoginPresenter: what it was told. */
    class LoginView : NewLoginContract.NewLoginView {
        /**
         * Callback names in arrival order; user holds the LoginBean passed to loginSuccess and
         * otherwise stays null.
         */
        val told = mutableListOf<String>()
        var user: LoginBean? = null
        override fun hideAndShowPsw() {}
        override fun loginSuccess(entity: LoginBean) { user = entity; told += "loginSuccess" }
        override fun loginFailed() { told += "loginFailed" }
        override fun getCodeSuccess() { told += "getCodeSuccess" }
        override fun getCodeFailed() { told += "getCodeFailed" }
        override fun showLoading() {}
        override fun <T> showContent(data: T) {}
        override fun showError() {}
        override fun showEmpty() {}
    }

    /**
     * A presenter bound to the application context rather than to an activity, with the given view
     * attached.
     */
    private fun presenter(view: LoginView) =
        NewLoginPresenter(RuntimeEnvironment.getApplication() as Context).apply { attachView(view) }

    @Test
    fun codeLoginWithTheTextedCode() {
        val view = LoginView()
        val p = presenter(view)
        p.getLoginCode("13800000000")
        // Lets the code request finish, so its SMS is printed before code() reads it.
        device.settle()
        p.doLoginWithCode("13800000000", code("13800000000"))
        device.settle()
        assertEquals(listOf("getCodeSuccess", "loginSuccess"), view.told)
        assertEquals("13800000000", view.user!!.cellphone)
    }

    @Test
    fun loginScreenKeepsNoPasswordAndHoldsTheCodeButtonThroughItsCountdown() {
        // A password login must not leave the password in SPUtils under the phone-prefixed key;
        // the stored value reads back empty.
        start(NewLoginActivity::class.java).type("edit_phone", "13800000000").type("edit_psw", "123456").tap("login_btn")
        assertEquals("", SPUtils.getInstance().getString("13800000000user_password"))
        start(NewLoginActivity::class.java).tap("验证码登录").tap("get_check_code")
        // Once a code is requested, the button stays disabled while its countdown runs.
        assertFalse(device.activity()!!.findViewById<View>(R.id.get_check_code).isEnabled)
        device.type("edit_psw", code("13800000000")).tap("login_btn")
        assertEquals("", SPUtils.getInstance().getString("13800000000user_password"))
    }

    @Test
    fun registerWithTheTextedCodeLandsOnHomeLoggedIn() {
        start(RegisterActivity::class.java).type("edit_phone", "13900000009").tap("get_check_code")
        // Registration needs the code, a password, an invite code and the ticked agreement
        // checkbox before next goes through to HomeActivity.
        device.type("check_code", code("13900000009")).type("edit_psw", "abc123").type("edit_invite", "ESHOP1").tap("checkbox").tap("next")
        assertEquals(HomeActivity::class.java, device.activity()!!.javaClass)
        assertEquals("13900000009", user()!!.cellphone)
    }

    @Test
    fun logOutFromSettingsLeavesTheMeTabLoggedOut() {
        logIn()
        // After logout, the user_login flag is false and the Me tab offers login or registration
        // again.
        start(HomeActivity::class.java).tap("rb_personal").tap("setting").tap("logout_btn").tap("确定")
        assertFalse(SPUtils.getInstance().getBoolean("user_login"))
        assertEquals("登录/注册", device.text("loginorregist"))
    }

    @Test
    fun changePhoneThenLogInByPasswordWithTheNewNumber() {
        logIn()
        start(ChangePhoneActivity::class.java).tap("get_check_code")
        // Changing the phone takes two codes: one sent to the current number, then one sent to the
        // new number.
        device.type("check_code", code("13800000000")).tap("next").type("new_num", "13900000008").tap("get_new_check_code")
        device.type("new_check_code", code("13900000008")).tap("next")
        device.type("edit_phone", "13900000008").type("edit_psw", "123456").tap("login_btn")
        assertTrue(device.screen().contains("toast: 登录成功"))
        // A successful login with the new number closes the login screen, leaving no activity on
        // the device.
        assertNull(device.activity())
    }

    @Test
    fun resetPasswordThenLogInWithTheNewOne() {
        start(ResetPswActivity::class.java, Intent().putExtra("phone", "13800000000")).tap("get_check_code")
        device.type("check_code", code("13800000000")).type("edit_psw", "654321").tap("commit")
        assertTrue(device.screen().contains("toast: 密码已重置"))
        logIn(psw = "654321")
        assertEquals("13800000000", user()!!.cellphone)
    }

    @Test
    fun changePasswordWithTheOldOneAndACode() {
        logIn()
        start(ChangePswActivity::class.java).tap("get_check_code")
        device.type("check_code", code("13800000000")).type("old_psw", "123456").type("new_psw", "abcdef").tap("comfirm")
        assertTrue(device.screen().contains("toast: 密码修改成功"))
        assertNull(device.activity())
    }

    @Test
    fun setTradePasswordWithTheTextedCode() {
        logIn()
        start(PayPswActivity::class.java).tap("get_check_code")
        device.type("check_code", code("13800000000")).type("new_psw", "246810").type("old_psw", "246810").tap("comfirm")
        assertTrue(device.screen().contains("toast: 支付密码设置成功"))
        assertNull(device.activity())
    }

    // Rules and error paths the jobs rest on

    @Test
    fun wrongCodeAndUnknownPhoneAreReportedToTheLoginScreen() {
        val view = LoginView()
        val p = presenter(view)
        // An unknown number gets no code and a wrong code does not log in. The two replies may
        // arrive in either order, so the check compares sets.
        p.getLoginCode("13911112222")
        p.doLoginWithCode("13800000000", "000000")
        device.settle()
        assertEquals(setOf("getCodeFailed", "loginFailed"), view.told.toSet())
        assertNull(view.user)
    }

    @Test
    fun changePasswordRefusesAWrongOldOne() {
        logIn()
        start(ChangePswActivity::class.java).tap("get_check_code")
        device.type("check_code", code("13800000000")).type("old_psw", "000000").type("new_psw", "abcdef").tap("comfirm")
        assertTrue(device.screen().contains("toast: 原密码错误"))
        assertEquals(ChangePswActivity::class.java, device.activity()!!.javaClass)
    }

    @Test
    fun tradePasswordsThatDifferAreRefused() {
        logIn()
        // Two different trade passwords are refused with a toast, and the screen stays open.
        start(PayPswActivity::class.java).type("check_code", "1").type("new_psw", "111111").type("old_psw", "222222").tap("comfirm")
        assertTrue(device.screen().contains("toast: 两次输入的密码不一致"))
        assertEquals(PayPswActivity::class.java, device.activity()!!.javaClass)
    }
}
