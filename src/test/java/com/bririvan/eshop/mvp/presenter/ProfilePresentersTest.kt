/*
 * Drives the address, shop-goods and invite-record presenters against the server in ProfileRig and
 * checks which view methods they call. Each view is a dynamic proxy that logs method names and
 * arguments into calls. told clears that log and runs a request, then sleeps and drains the main
 * looper until a call with the expected prefix shows up, so replies delivered on the main thread
 * get recorded. Each test logs in first, and the rig is stopped after each one.
 */
package com.bririvan.eshop.mvp.presenter

import android.app.Activity
import android.os.Looper
import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.bean.InviteRecordBean
import com.bririvan.eshop.core.bean.ShopGoodsBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.mvp.AddressListContract
import com.bririvan.eshop.mvp.InviteRecordContract
import com.bririvan.eshop.mvp.ShopGoodsContract
import com.bririvan.eshop.stub.server.member
import com.bririvan.eshop.ui.activity.ProfileRig
import com.bririvan.eshop.ui.activity.ShopSession.Companion.call
import com.bririvan.eshop.ui.activity.logIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ProfilePresentersTest {
    private val rig = ProfileRig()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /** What the presenter told its view: method name and arguments (lists by size). */
    private val calls = mutableListOf<String>()

    @After
    fun tearDown() = rig.stop()

    /**
     * Any interface V becomes a proxy that returns null from every method. List arguments are
     * logged by their size, so showContents with one address becomes "showContents(1)", and a call
     * with no arguments is logged by name alone.
     */
    private inline fun <reified V> view(): V = Proxy.newProxyInstance(V::class.java.classLoader, arrayOf(V::class.java)) { _, m, a ->
        calls += m.name + (a?.joinToString(",", "(", ")") { if (it is List<*>) "${it.size}" else "$it" } ?: "")
        null
    } as V

    /** Runs a request and hands back the view calls it ended with. */
    private fun told(last: String, request: () -> Unit): List<String> {
        calls.clear()
        request()
        // Polls up to 201 times, 20 ms apart, idling the main looper each time; if the expected
        // call never comes, whatever was logged is returned so the assertion shows it.
        for (i in 0..200) if (calls.none { it.startsWith(last) }) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        return calls.toList()
    }

    @Test
    fun addressListPagesEndAndAnEmptyListShowsEmpty() {
        logIn()
        val p = AddressPresenter(activity).apply { attachView(view<AddressListContract.AddressListView>()) }
        // Before any address is added, page 1 ends in showEmpty after showLoading.
        assertEquals(listOf("showLoading", "showEmpty"), told("showEmpty") { p.getAddress(1, false) })
        // call hands the callback to the MMApi request and returns its result, so the address
        // exists before the next page-1 fetch.
        call<String> { MMApi.addAddress("建国路1号", "110000", "110100", "110105", "张三", "13800000001", "1", "", "", "", "", "", it) }
        assertEquals(listOf("showLoading", "showContents(1)"), told("showContents") { p.getAddress(1, false) })
        // With only one address stored, page 2 as a load-more reports loadmoreEnd and nothing
        // else.
        assertEquals(listOf("loadmoreEnd"), told("loadmoreEnd") { p.getAddress(2, true) })
    }

    @Test
    fun shopGoodsSearchIsMarkedAndStateCodesReachTheirRows() {
        logIn()
        call<String> { MMApi.addShop("101", it) }
        call<String> { MMApi.addShop("102", it) }
        val p = ShopGoodsPresenter(activity).apply { attachView(view<ShopGoodsContract.ShopGoodsView>()) }
        // Searching "面霜" over the two added goods yields one row and marks the presenter as
        // showing a search result.
        assertEquals(listOf("showLoading", "showContents(1)"), told("showContents") { p.getList(1, false, false, "面霜") })
        assertTrue(p.isSearchResult())
        val goods = call<ShopGoodsBean> { MMApi.getShopList(1, it) }.list
        // The third argument comes back in the reported call: state "0" reports controlSuccess(0),
        // and state "-1" deletes the goods and reports deleteSuccess(1).
        assertEquals(listOf("controlSuccess(0)"), told("controlSuccess") { p.updateGoods(goods[0].shopgoods_id, "0", 0) })
        assertEquals(listOf("deleteSuccess(1)"), told("deleteSuccess") { p.updateGoods(goods[1].shopgoods_id, "-1", 1) })
        // A refresh with no keyword clears the search mark; after the delete, one goods is left,
        // holding the state "0" set above.
        assertEquals(listOf("refreshSuccess(1)"), told("refreshSuccess") { p.getList(1, true, false) })
        assertFalse(p.isSearchResult())
        assertEquals("0", call<ShopGoodsBean> { MMApi.getShopList(1, it) }.list.single().state)
    }

    @Test
    fun inviteRecordsGoWholeFirstThenAsRowsAndAnUnknownUserShowsTheError() {
        val me = logIn()
        rig.server.member("13900000001", "小红", "13800000000")
        val p = InviteRecordPresenter(activity).apply { attachView(view<InviteRecordContract.InviteRecordView>()) }
        val first = told("showContent") { p.getList(me.user_id, 1, needLoadingAnim = false, withHead = false) }
        // The first page arrives whole, as a single showContent with an InviteRecordBean; refresh
        // and load-more then report row counts instead.
        assertTrue(first.toString(), first.single().startsWith("showContent(" + InviteRecordBean::class.java.simpleName))
        assertEquals(listOf("refreshSuccess(2)"), told("refreshSuccess") { p.refresh(me.user_id) }) // 小红 and the seed member
        assertEquals(listOf("loadmoreEnd"), told("loadmoreEnd") { p.loadmore(me.user_id, 2) })
        // User id "0" matches no one, so after the loading animation the view is told showError.
        assertEquals(listOf("showLoading", "showError"), told("showError") { p.getList("0", 1, true, false) })
    }
}
