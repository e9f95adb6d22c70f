/*
 * Runs MMApi.login against a local HTTP server that records the posted form and answers with a
 * fixed JSON reply. It then checks the request: the param field decrypts with DESede under
 * DESTools.KEY to the controller, action and login fields, and sign is the MD5 of the sorted field
 * names plus the salt string. The reply's message and its typed LoginBean list must reach
 * onSuccess.
 */
package com.bririvan.eshop.core.network

import android.os.Looper
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.tools.DESTools
import com.bririvan.eshop.core.tools.Utils
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class MMApiTest {

    /**
     * Port 0 lets the system pick a free port, which is read back through server.address when the
     * domain is set.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stop() = server.stop(0)

    @Test
    fun loginSendsEncryptedParamAndSignAndDeliversTypedBeans() {
        var form = mapOf<String, String>()
        server.createContext("/api.php") { ex ->
            form = ex.requestBody.reader().readText().split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val reply = """{"status":"200","message":"ok","data":[{"user_id":"7","token":"tk","level":"2"}],"sign":""}"""
                .toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        Utils.init(RuntimeEnvironment.getApplication())
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:${server.address.port}/")

        var got: List<LoginBean>? = null
        var message = ""
        MMApi.login("Member", "cellphoneLogin", "13800000000", "1234", object : RequestCallBack<List<LoginBean>>() {
            override fun onSuccess(entity: List<LoginBean>?, msg: String) {
                got = entity
                message = msg
            }

            // Any error fails the test from inside the callback.
            override fun onError(e: Throwable) = throw AssertionError(e)
        })
        // Waits about five seconds at most, sleeping 10 ms and running the main looper until the
        // callback has set got.
        repeat(500) {
            if (got == null) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        val cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(DESTools.KEY.toByteArray(), "DESede"))
        val json = String(cipher.doFinal(Base64.getDecoder().decode(form["param"])))
        val fields = Gson().fromJson(json, Map::class.java)
        assertEquals(
            mapOf("controller" to "Member", "action" to "cellphoneLogin", "cellphone" to "13800000000", "cellphone_code" to "1234"),
            fields
        )
        // Only the names are signed, not the values: here action, cellphone, cellphone_code and
        // controller, joined in that order before the salt.
        val signed = fields.keys.map { it.toString() }.sorted().joinToString("") + "YOUR_SIGN_SALT"
        val md5 = MessageDigest.getInstance("MD5").digest(signed.toByteArray())
        // %032x keeps leading zeros, so the digest is always 32 lowercase hex digits.
        assertEquals(String.format("%032x", BigInteger(1, md5)), form["sign"])
        assertEquals("ok", message)
        assertEquals("7", got!![0].user_id)
        assertEquals("2", got!![0].getLevel())
    }
}
