/*
 * Checks how handleThrowable routes errors: MsgException codes 301 and 302 go to TokenWatcher's
 * listener without a toast, other codes toast their message, and non-server exceptions toast a
 * fixed network-failure text.
 */
package com.bririvan.eshop.core.network

import com.bririvan.eshop.core.tools.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class HandleThrowableTest {

    @Test
    fun tokenErrorsGoToTokenWatcherOthersAreToasted() {
        val app = RuntimeEnvironment.getApplication()
        Utils.init(app)
        var tokenErrors = 0
        TokenWatcher.get().tokenException = object : TokenException {
            override fun onTokenError() {
                tokenErrors++
            }
        }

        // Both the extension form and the plain function form are exercised, and neither token
        // error leaves a toast.
        MsgException("301", "entity is null").handleThrowable(app)
        handleThrowable(MsgException("302", "token expired"), app)
        assertEquals(2, tokenErrors)
        assertNull(ShadowToast.getLatestToast())

        handleThrowable(MsgException("400", "库存不足"), app)
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast())

        SocketTimeoutException("timeout").handleThrowable(app)
        assertEquals("网络连接失败,请检查网络后重试", ShadowToast.getTextOfLatestToast())
        // The timeout did not count as a token error.
        assertEquals(2, tokenErrors)
    }
}
