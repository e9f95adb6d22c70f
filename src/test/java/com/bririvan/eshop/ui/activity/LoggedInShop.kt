package com.bririvan.eshop.ui.activity

import android.content.Intent
import com.bririvan.eshop.stub.device.Device
import com.bririvan.eshop.stub.server.ShopServer
import com.bririvan.eshop.core.tools.SPUtils
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The seed user logged in against the server replacement, as NewLoginActivity.loginSuccess leaves the app. */
@RunWith(RobolectricTestRunner::class)
abstract class LoggedInShop {
    /**
     * JUnit makes a new instance per test, so each test gets its own server.
     */
    val server = ShopServer(0)

    @Before
    fun logIn() {
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl())
        // Qualified, because the member logIn hides the top-level function and would otherwise
        // call itself.
        com.bririvan.eshop.ui.activity.logIn()
    }

    @After
    fun stop() = server.stop()

    /**
     * Each call starts on a new Device.
     */
    fun open(cls: Class<*>) = Device().start(cls.name, Intent())
}

/** The server replacement with the app pointed at it and no user logged in, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class GuestShop {
    val server = ShopServer(0)

    @Before
    fun pointAtServer() {
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl())
        // Marks the app logged out even if the preferences still hold an earlier test's login.
        SPUtils.getInstance().put("user_login", false)
    }

    @After
    fun stopServer() = server.stop()
}
