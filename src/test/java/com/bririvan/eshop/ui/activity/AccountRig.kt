package com.bririvan.eshop.ui.activity

import android.content.Intent
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.Utils
import com.bririvan.eshop.stub.device.Device
import com.bririvan.eshop.stub.server.ShopServer
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import java.io.PrintStream

/** The server replacement, the device stand-in and the SMS the server prints, for the account jobs. */
abstract class AccountRig {
    lateinit var server: ShopServer
    lateinit var device: Device
    private val sms = StringBuffer()
    private val out = System.out

    @Before
    fun up() {
        // Tees stdout so the SMS lines the server prints stay readable by code().
        System.setOut(object : PrintStream(out, true) {
            // Only println(String?) is captured; lines printed any other way never reach sms.
            override fun println(x: String?) = super.println(x).also { sms.append(x).append('\n') }
        })
        server = ShopServer(0)
        Utils.init(RuntimeEnvironment.getApplication())
        // The tools keep the first test's cache dir and preferences: start each test logged out.
        CacheDiskUtils.getInstance().remove("user_entity")
        SPUtils.getInstance().remove("user_login")
        MMApi.resetEntity()
        // Points every Retrofit request at this test's server.
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl())
        device = Device()
    }

    @After
    fun down() {
        server.stop()
        // Restores stdout so later tests do not write into this buffer.
        System.setOut(out)
    }

    /** The last code the server texted to [phone]. */
    fun code(phone: String) = Regex("\\[SMS] to $phone: 验证码 (\\d{6})").findAll(sms).last().groupValues[1]

    fun start(cls: Class<*>, extras: Intent = Intent()) = device.start(cls.name, extras)

    fun user() = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
}
