package com.bririvan.eshop.ui.activity

import android.content.Intent
import android.os.Looper
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.stub.device.Device
import com.bririvan.eshop.stub.server.ShopServer
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The seed user logged in against the server replacement, as NewLoginActivity.loginSuccess leaves the app. */
@RunWith(RobolectricTestRunner::class)
abstract class LoggedInShop {
    val server = ShopServer(0)

    @Before
    fun logIn() {
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl())
        val user = await<List<LoginBean>> { MMApi.loginPsw("13800000000", "123456", it) }!![0]
        CacheDiskUtils.getInstance().put("user_entity", user)
        SPUtils.getInstance().put("user_login", true)
        MMApi.resetEntity()
    }

    @After
    fun stop() = server.stop()

    fun open(cls: Class<*>) = Device().start(cls.name, Intent())

    fun <T> await(call: (RequestCallBack<T>) -> Unit): T? {
        var done = false
        var got: T? = null
        var error: Throwable? = null
        call(object : RequestCallBack<T>() {
            override fun onSuccess(entity: T?, message: String) { got = entity; done = true }
            override fun onError(exception: Throwable) { error = exception; done = true }
        })
        for (i in 0 until 500) if (!done) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        error?.let { throw AssertionError(it) }
        return got
    }
}
