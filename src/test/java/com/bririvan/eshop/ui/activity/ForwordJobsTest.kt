/*
 * Checks how HomePresenter treats the home cache and how ForwordAvtivity applies a price mark-up,
 * against the server with the seed user logged in. The presenter's view is a proxy that only logs
 * method names. until() polls the main looper until a given name is logged.
 */
package com.bririvan.eshop.ui.activity

import android.content.Intent
import android.os.Looper
import com.bririvan.eshop.core.bean.HomeGoodsBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.mvp.HomeDataContract
import com.bririvan.eshop.mvp.presenter.HomePresenter
import com.bririvan.eshop.stub.device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The older native home's presenter rules and the batch forward screen against the server replacement. */
class ForwordJobsTest : LoggedInShop() {

    @Test
    fun homeCacheIsKeptOnAnEmptyReplyAndReplacedOnAFullOne() {
        val calls = mutableListOf<String>()
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(HomeDataContract.HomeView::class.java)) { _, m, _ -> calls += m.name; null }
        val presenter = HomePresenter(RuntimeEnvironment.getApplication()).apply { attachView(view as HomeDataContract.HomeView) }
        fun cached() = CacheDiskUtils.getInstance().getSerializable<HomeGoodsBean>("home_cache").data.map { it.group_name }
        // Polls up to 300 times, 10 ms apart, draining the main looper each time, until the named
        // call is logged.
        fun until(call: String) { for (i in 0 until 300) if (call !in calls) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        CacheDiskUtils.getInstance().put("home_cache", HomeGoodsBean(listOf(HomeGoodsBean.DataBean(group_name = "cached"))))
        // request(2) gets an empty reply: the presenter reports showEmpty and the cached group
        // stays as it was.
        presenter.request(2)
        until("showEmpty")
        assertEquals(listOf("cached"), cached())
        // request(1) gets a full reply, and its groups replace the cached one completely.
        presenter.request(1)
        until("showContents")
        assertTrue(cached().toString(), "春季专场" in cached() && "cached" !in cached())
    }

    @Test
    fun markUpSetInTheDialogMovesTheListedPrices() {
        val d = Device().start(ForwordAvtivity::class.java.name, Intent().putExtra("group_id", "201")).waitFor(1000)
        assertTrue(d.screen(), d.screen().contains("代购价:¥59.00"))
        // With img1 tapped, a mark-up of 10 is added, so 59.00 becomes 69.00.
        d.tap("titlebar_right_text").type("edit", "10").tap("img1").tap("confirm")
        assertTrue(d.screen(), d.screen().contains("代购价:¥69.00") && !d.screen().contains("代购价:¥59.00"))
        // Confirming 10 without img1 lists 49.00, which is ten below the original 59.00, so each
        // mark-up applies to the original price and not to the one shown.
        d.tap("titlebar_right_text").type("edit", "10").tap("confirm")
        assertTrue(d.screen(), d.screen().contains("代购价:¥49.00"))
    }
}
