package com.bririvan.eshop.ui.activity

import com.bririvan.eshop.core.base.AppLike
import com.bririvan.eshop.core.tools.Utils
import com.bririvan.eshop.stub.server.ShopServer
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.robolectric.RuntimeEnvironment

/** The server replacement, the app pointed at it (API and Qiniu uploads) and a signed-in user, for the profile tests. */
class ProfileRig {
    /**
     * Port 0 lets the server take any free port. The rest of the rig reads that port back.
     */
    val server = ShopServer(0)

    init {
        Utils.init(RuntimeEnvironment.getApplication())
        // API requests go to the local server.
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl())
        // Uploads go to the local server over plain http.
        AppLike.uploadManager = UploadManager(Configuration.Builder()
                .zone(FixedZone(arrayOf("127.0.0.1:" + server.port()))).useHttps(false).build())
    }

    fun stop() = server.stop()
}
