package com.bririvan.eshop.core.tools

import com.bririvan.eshop.core.bean.LoginBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginStateTest {

    @Test
    fun loggedInUserIsReadBackAfterRestart() {
        restart() // this process's own app dirs, not an earlier test's
        // stored as NewLoginActivity does after a login
        CacheDiskUtils.getInstance().put("user_entity", LoginBean().apply { user_id = "7"; token = "tk7" })
        SPUtils.getInstance().put("user_login", true)
        // Dropping the instances again makes the reads below come from disk and preferences, not
        // from memory.
        restart()
        // read as SplashActivity and MMApi do
        val user = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
        assertEquals("tk7", user!!.token)
        assertTrue(SPUtils.getInstance().getBoolean("user_login"))
    }

    /** Drops the tools' in-memory instances, as a new process would. */
    private fun restart() {
        // The field names must match the statics in SPUtils and CacheDiskUtils; the next
        // getInstance then builds a new instance.
        listOf(SPUtils::class.java to "sInstance", CacheDiskUtils::class.java to "instance").forEach { (c, f) ->
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
    }
}
