package com.bririvan.eshop.ui.activity

import android.os.Looper
import com.bririvan.eshop.core.base.AppLike
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.Utils
import com.bririvan.eshop.stub.server.ShopServer
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The server replacement, the app pointed at it (API and Qiniu uploads) and a signed-in user, for the profile tests. */
class ProfileRig {
    val server = ShopServer(0)

    init {
        Utils.init(RuntimeEnvironment.getApplication())
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl())
        AppLike.uploadManager = UploadManager(Configuration.Builder()
                .zone(FixedZone(arrayOf("127.0.0.1:" + server.port()))).useHttps(false).build())
    }

    /** Signs in through the app's own call and caches the user as the login screen does. */
    fun login(phone: String = "13800000000", password: String = "123456"): LoginBean {
        var user: LoginBean? = null
        MMApi.loginPsw(phone, password, object : RequestCallBack<List<LoginBean>>() {
            override fun onSuccess(entity: List<LoginBean>?, message: String) { user = entity!![0] }
            override fun onError(exception: Throwable) = throw exception
        })
        for (i in 0..200) if (user == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        CacheDiskUtils.getInstance().put("user_entity", user)
        SPUtils.getInstance().put("user_login", true)
        MMApi.resetEntity()
        return user!!
    }

    fun stop() = server.stop()
}
