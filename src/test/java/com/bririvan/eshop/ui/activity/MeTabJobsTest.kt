/*
 * Runs the Me tab of HomeActivity, MyShopActivity and a bare UserFragment against the shop server,
 * with a user logged in through LoggedInShop. Each test first sets up server state with MMApi
 * calls made through ShopSession.call, or with server helpers. It then opens a screen, taps, and
 * checks texts, adapter data or the activity on top. The goods that addToShop and twoPagesInShop
 * add are what the shop count and the shop pages read back later.
 */
package com.bririvan.eshop.ui.activity

import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.stub.server.shopGoodsTwice
import com.bririvan.eshop.ui.adapter.MyShopAdapter
import com.bririvan.eshop.ui.fragment.UserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MeTabJobsTest : LoggedInShop() {
    /**
     * Sends one MMApi.addShop request per id through ShopSession.call, in the order the ids are
     * given.
     */
    private fun addToShop(vararg ids: String) = ids.forEach { id -> ShopSession.call<String> { MMApi.addShop(id, it) } }

    /** All ten goods in the shop, each listed twice by the server: two full pages of ten. */
    private fun twoPagesInShop() {
        // Ten ids fill exactly one page, so the doubled listing below gives the twenty rows that
        // the paging test expects after two scrolls.
        addToShop("101", "102", "103", "104", "105", "106", "107", "108", "901", "902")
        server.shopGoodsTwice()
    }

    /** The seed member, whom the seed user invited a month ago, has bought 氨基酸洁面乳 and 樱花沐浴露: their commissions (¥ 8.00 and ¥ 5.00) are the seed user's. */
    @Test
    fun meTabShowsBalanceAndShopCountAndOpensMyShop() {
        addToShop("101")
        // The two orders below are placed under this account, and logIn() afterwards switches back
        // to the user whose Me tab is checked.
        com.bririvan.eshop.ui.activity.logIn("13700000000")
        val address = addAddress()
        placeOrder(address, "1011", paid = true)
        placeOrder(address, "1031", paid = true)
        logIn()
        val d = open(HomeActivity::class.java).tap("rb_personal")
        // value_1 first holds the balance, and value_3 counts the one goods added to the shop.
        assertEquals("¥ 1013.00", d.text("value_1"))
        assertEquals("1", d.text("value_3"))
        d.swipe("viewpager")
        assertEquals("本周佣金", d.text("label_1"))
        // After the swipe, value_1 shows the week's commission instead: ¥ 8.00 + ¥ 5.00 = ¥ 13.00.
        assertEquals("¥ 13.00", d.text("value_1"))
        assertEquals("0", d.text("value_2"))
        assertEquals("1", d.text("shop_value_1"))
        val s = d.tap("我的店铺").screen()
        assertTrue(s, s.contains("MyShopActivity") && s.contains("氨基酸洁面乳"))
    }

    @Test
    fun myShopUnpublishesThenDeletesItsGoodsToTheLast() {
        addToShop("101", "103")
        // Two goods are added and one is unpublished, so value_3 reads 1.
        val d = open(MyShopActivity::class.java).tap("下架").tap("确定")
        assertEquals("1", d.text("value_3"))
        // Each of the two deletes needs its own confirmation before the label drops to zero.
        d.tap("删除").tap("确定").tap("删除").tap("确定")
        assertEquals("共有0件商品", d.text("goods_label"))
    }

    @Test
    fun aRowOfDeletedGoodsReboundToSoldOutGoodsShowsNoBadge() {
        addToShop("101")
        val list = open(MyShopActivity::class.java).activity().findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = list.adapter as MyShopAdapter
        val goods = adapter.data[0]
        // Row 0 is first bound to the goods in state -4, then reused for the sold-out goods in
        // state -2, whose badge must not carry over.
        adapter.setNewData(listOf(goods.copy(state = "-4"), goods.copy(total_store = "0", state = "-2")))
        assertEquals(View.GONE, list.rebound(0, 1).findViewById<View>(R.id.state_img).visibility)
    }

    @Test
    fun myShopPagesOnWhereItIsAfterTheSearchBoxOrARefreshAndStopsAFailedRefresh() {
        twoPagesInShop()
        val d = open(MyShopActivity::class.java).scrollToEnd().scrollToEnd()
        val adapter = d.activity().findViewById<RecyclerView>(R.id.recyclerview).adapter as MyShopAdapter
        // Two scrolls to the end load both pages: 10 + 10 = 20 rows.
        assertEquals(20, adapter.data.size)
        d.activity().findViewById<View>(R.id.search_src_text).requestFocus()
        // Focusing the search box must neither reset the list nor load another page.
        assertEquals(20, d.settle().scrollToEnd().let { adapter.data.size })
        d.activity().findViewById<SearchView>(R.id.search_layout).setQuery("面", true)
        d.settle().pull().scrollToEnd()
        // After the query is submitted and the list pulled, the second page continues from the
        // refreshed first: the same ten names follow again.
        assertEquals(adapter.data.map { it.goods_name }.take(10), adapter.data.map { it.goods_name }.drop(10))
        // When a pull fails offline, the spinner must stop rather than spin on.
        assertFalse(d.offline(server) { pull() }.activity().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing)
    }

    @Test
    fun aGuestsTapOnTheShopQrcodeOpensTheLogin() {
        // Marks the session as a guest before the Me tab opens.
        SPUtils.getInstance().put("user_login", false)
        assertTrue(open(HomeActivity::class.java).tap("rb_personal").tap("qrcode").activity() is NewLoginActivity)
    }

    /** The balance request fails: the shop QR code and the chat wait for the user's data. */
    @Test
    fun qrcodeAndChatWaitForTheUsersData() {
        // With the server stopped, the balance request fails, so neither tap may leave
        // HomeActivity.
        server.stop()
        val d = open(HomeActivity::class.java).tap("rb_personal").tap("qrcode").tap("联系客服")
        assertTrue(d.screen(), d.activity() is HomeActivity)
    }

    /** The member centre sits in the back stack without its view while the profile is updated, then shows it once back. */
    @Test
    fun memberCentreInTheBackStackTakesAProfileUpdate() {
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment and builds its view at once.
        a.supportFragmentManager.beginTransaction().replace(android.R.id.content, UserFragment.newInstance()).commitNow()
        // commit is asynchronous, so executePendingTransactions runs the replace before the
        // update. This leaves UserFragment in the back stack without a view.
        a.supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        a.supportFragmentManager.executePendingTransactions()
        // Rewrites the cached user with a new nickname, which the fragment can only read on the
        // update broadcast.
        CacheDiskUtils.getInstance().put("user_entity", CacheDiskUtils.getInstance().getSerializable<LoginBean>("user_entity").apply { nickname = "新昵称" })
        LocalBroadcastManager.getInstance(a).sendBroadcast(Intent("update"))
        // The broadcast is delivered through the main looper, so idling it runs the receiver while
        // the fragment is still viewless.
        shadowOf(Looper.getMainLooper()).idle()
        a.supportFragmentManager.popBackStackImmediate()
        // Popping the stack recreates the view, which must show the nickname received while the
        // fragment was hidden.
        assertEquals("新昵称", a.findViewById<TextView>(R.id.name).text.toString())
    }
}
