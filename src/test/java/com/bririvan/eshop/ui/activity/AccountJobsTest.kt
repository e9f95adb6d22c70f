package com.bririvan.eshop.ui.activity

import android.content.Intent
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AccountJobsTest : AccountRig() {

    @Test
    fun passwordLoginCachesTheUserAndCloses() {
        logIn()
        assertTrue(device.screen().contains("toast: 登录成功"))
        assertNull(device.activity())
        assertEquals("13800000000", user()!!.cellphone)
        assertTrue(SPUtils.getInstance().getBoolean("user_login"))
    }

    @Test
    fun codeLoginWithTheTextedCode() {
        start(NewLoginActivity::class.java).tap("验证码登录").type("edit_phone", "13800000000").tap("get_check_code")
        device.type("edit_psw", code("13800000000")).tap("login_btn")
        assertTrue(device.screen().contains("toast: 登录成功"))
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
        logIn(psw = "abcdef")
        assertTrue(device.screen().contains("toast: 登录成功"))
    }

    @Test
    fun changePhoneInTwoStepsThenAsksToLogInAgain() {
        logIn()
        start(ChangePhoneActivity::class.java).tap("get_check_code").type("check_code", code("13800000000")).tap("下一步")
        device.type("new_num", "13900000009").tap("get_new_check_code").type("new_check_code", code("13900000009")).tap("绑定")
        assertTrue(device.screen().contains("toast: 绑定成功,请用新号码重新登录"))
        assertEquals(NewLoginActivity::class.java, device.activity()!!.javaClass)
        assertEquals("13900000009", user()!!.cellphone)
    }

    @Test
    fun setTradePasswordWithTheTextedCode() {
        logIn()
        start(PayPswActivity::class.java).tap("get_check_code")
        device.type("check_code", code("13800000000")).type("new_psw", "246810").type("old_psw", "246810").tap("comfirm")
        assertTrue(device.screen().contains("toast: 支付密码设置成功"))
        assertNull(device.activity())
    }

    @Test
    fun environmentSwitchKeepsTheChoiceAndDropsTheUser() {
        logIn()
        val forget = start(NewLoginActivity::class.java).activity().findViewById<View>(R.id.forget)
        forget.performLongClick()
        device.settle().tap("生产环境")
        assertEquals("http://203.0.113.10/", SPUtils.getInstance().getString("isDev"))
        assertNull(user())
        forget.performLongClick()
        device.settle().tap("测试环境")
        assertEquals("", SPUtils.getInstance().getString("isDev"))
        assertTrue(device.screen().contains("toast: 已切换到 测试 环境"))
    }

    // Rules and error paths the jobs rest on

    @Test
    fun loginButtonWaitsForPhoneAndPassword() {
        start(NewLoginActivity::class.java).type("edit_phone", "13800000000")
        assertFalse(device.activity().findViewById<View>(R.id.login_btn).isEnabled)
        device.type("edit_psw", "1")
        assertTrue(device.activity().findViewById<View>(R.id.login_btn).isEnabled)
    }

    @Test
    fun wrongPasswordAndWrongCodeKeepTheLoginScreen() {
        start(NewLoginActivity::class.java).type("edit_phone", "13800000000").type("edit_psw", "000000").tap("login_btn")
        assertTrue(device.screen().contains("toast: 密码错误"))
        device.tap("验证码登录").tap("get_check_code").type("edit_psw", "000000").tap("login_btn")
        assertTrue(device.screen().contains("toast: 验证码错误或已过期"))
        assertNull(user())
    }

    @Test
    fun codeForAnUnknownPhoneIsRefused() {
        start(NewLoginActivity::class.java).tap("验证码登录").type("edit_phone", "13911112222").tap("get_check_code")
        val screen = device.screen()
        assertTrue(screen, screen.contains("toast: 该手机号未注册") && screen.contains("toast: 获取验证码失败,请重试"))
        assertEquals("获取验证码", device.text("get_check_code"))
    }

    @Test
    fun changePhoneRefusesAnEmptyCode() {
        logIn()
        start(ChangePhoneActivity::class.java).tap("下一步")
        assertTrue(device.screen().contains("toast: 请输入验证码"))
    }

    @Test
    fun tradePasswordsThatDifferAreRefused() {
        logIn()
        start(PayPswActivity::class.java).type("check_code", "1").type("new_psw", "111111").type("old_psw", "222222").tap("comfirm")
        assertTrue(device.screen().contains("toast: 两次输入的密码不一致"))
        assertEquals(PayPswActivity::class.java, device.activity()!!.javaClass)
    }
}
