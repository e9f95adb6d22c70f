package com.bririvan.eshop.ui.activity

import android.content.Intent
import com.bririvan.eshop.stub.device.Device
import com.bririvan.eshop.stub.server.ShopServer
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The seed user logged in against the server replacement, as NewLoginActivity.loginSuccess leaves the app. */
@RunWith(RobolectricTestRunner::class)
abstract class LoggedInShop {
    val server = ShopServer(0)

    @Before
    fun logIn() {
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl())
        com.bririvan.eshop.ui.activity.logIn()
    }

    @After
    fun stop() = server.stop()

    fun open(cls: Class<*>) = Device().start(cls.name, Intent())
}
