/*
 * Drives the promotion screens, seckill, gift bags, the markup dialog and the 51 invite activity,
 * with the user that LoggedInShop logs in. The screens are started by class name through the local
 * open, and they wait a fixed time for each load. Some tests set up state first with addAddress,
 * relogIn or server.member. Payments go through the pay dialog with the same six-digit password.
 * Results are read back from the screen, the cached user or MMApi.getBalance.
 */
package com.bririvan.eshop.ui.activity

import android.content.Intent
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.BalanceBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.stub.device.Device
import com.bririvan.eshop.stub.server.member
import com.bririvan.eshop.ui.adapter.SeckillAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The promotions (seckill, gift bags, the "51" invite activity) through their screens against the server replacement. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PromoJobsTest : LoggedInShop() {

    /**
     * Starts a screen by its class name with an empty intent, overloading the inherited open that
     * takes a class.
     */
    private fun open(name: String) = Device().start("com.bririvan.eshop.ui.activity.$name", Intent())

    /**
     * Calls the package-level logIn with a phone number, so a test can switch accounts.
     */
    private fun relogIn(phone: String) = com.bririvan.eshop.ui.activity.logIn(phone)

    @Test
    fun homePageLinksOpenTheScreens() {
        // The wait lets the home page finish loading before its links fire.
        val d = open("HomeActivity").waitFor(1500)
        mapOf("goCatogryList" to "KindActivity", "goSeckillList" to "SeckillActivity", "goGiftList" to "GiftBagActivity",
                "goInviteDown" to "FiveOneActivity", "goGoodSearch" to "SearchActivity").forEach { (f, screen) ->
            assertEquals(screen, d.link("js://bririvan?function=$f").activity().javaClass.simpleName)
            // Returns to HomeActivity, so the next link fires from the home page again.
            d.back()
        }
    }

    @Test
    fun giftBagListShowsTheServersBags() {
        val screen = open("GiftBagActivity").waitFor(1500).screen()
        assertTrue(screen, screen.contains("店员升级礼包A") && screen.contains("店员升级礼包B"))
    }

    @Test
    fun giftBagRetryAfterAFailedRefreshShowsTheFirstPageAgain() {
        val d = open("GiftBagActivity").waitFor(1500)
        // The refresh runs while offline, so it fails and leaves the retry prompt.
        d.offline(server) { pull().waitFor(1000) } // the network drops for the refresh
        val screen = d.tap("加载失败，点击重试").waitFor(1500).screen()
        assertTrue(screen, screen.contains("店员升级礼包A") && screen.contains("店员升级礼包B") && !screen.contains("暂无数据"))
    }

    /** The seed member (level 1, balance 800.00) buys a gift bag from the Me tab, pays from the balance and comes back a 店员. */
    @Test
    fun giftBagIsBoughtFromItsDetailsByAMember() {
        AppManager.finishAllActivity() // the stack outlives earlier tests' activities: Home must be its first, which paying keeps
        relogIn("13700000000")
        addAddress()
        // The path runs through the Me tab to the gift bag list, then a bag's details, order
        // confirmation and payment.
        val d = open("HomeActivity").waitFor(1500).tap("rb_personal").waitFor(1000).tap("礼包购买").waitFor(1500)
        d.tap("店员升级礼包A").waitFor(1500)
        assertEquals("GiftbagDetailsActivity", d.activity().javaClass.simpleName)
        d.tap("立即购买").waitFor(1500)
        assertEquals(d.screen(), "OrderConfirmActivity", d.activity().javaClass.simpleName)
        assertEquals("店员升级礼包A", d.text("title"))
        d.tap("提交订单").waitFor(1500).tap("pay_btn").waitFor(300).type("payinput", "123456").waitFor(1500)
        val screen = d.screen()
        // Payment must land back on HomeActivity with the member message and the Me tab's balance,
        // down from the 800.00 the doc comment gives.
        assertTrue(screen, d.activity() is HomeActivity && screen.contains("您已成为店员会员") && screen.contains("¥ 401.00"))
        // Level "3" in the cache is the 店员 level that the purchase grants.
        assertEquals("3", CacheDiskUtils.getInstance().getSerializable<LoginBean>("user_entity").level)
    }

    @Test
    fun seckillOrderIsPaidFromTheBalance() {
        addAddress()
        val d = open("SeckillActivity").waitFor(1500).tap("立即购买").waitFor(800).tap("确定").waitFor(1500)
        // The price shown at confirmation, without its ¥ sign, is reused for the pay screen and
        // the balance check.
        val price = d.text("total_price").substringAfter("¥")
        d.tap("提交订单").waitFor(1500)
        assertEquals(d.screen(), "OrderPayActivity", d.activity().javaClass.simpleName)
        // The pay screen shows the same amount behind a full-width ￥.
        assertEquals("￥$price", d.text("order_price"))
        d.tap("pay_btn").waitFor(300).type("payinput", "123456")
        assertEquals("PayResultActivity", d.activity().javaClass.simpleName)
        // The balance starts at 1000, so a price of 59.00 would leave "941.00".
        assertEquals("%.2f".format(1000 - price.toDouble()), ShopSession.call<BalanceBean> { MMApi.getBalance(it) }.balance)
    }

    @Test
    fun seckillDialogReopenedOnAnEarlierGoodsSelectsOnlyItsFirstSize() {
        // Opens the dialog for goods 0, picks 150ml and closes it. Opening goods 1's dialog in
        // between must not leave goods 0 with two sizes selected.
        val d = open("SeckillActivity").waitFor(1500).tapRow(0, R.id.btn).tap("150ml").back()
        d.tapRow(1, R.id.btn).back().tapRow(0, R.id.btn)
        val sizes = (d.activity().findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerview).adapter as SeckillAdapter).data[0].childGoodsList
        assertEquals(listOf(true, false), sizes.map { it.isSelected })
    }

    @Test
    fun markUpOfALoneSignOrBeyondAnIntIsAskedForAgain() {
        // Opens the markup dialog for group 201 through the title bar's right text.
        val d = Device().start(ForwordAvtivity::class.java.name, Intent().putExtra("group_id", "201")).waitFor(1000).tap("titlebar_right_text")
        // "-" is a sign with no digits, and 99999999999 is above Int's maximum of 2147483647. Both
        // must be refused while the price stays at ¥59.00.
        listOf("-", "99999999999").forEach {
            val screen = d.type("edit", it).tap("confirm").screen()
            assertTrue(screen, screen.contains("toast: 请先输入价格") && screen.contains("代购价:¥59.00"))
        }
    }

    @Test
    fun seckillReminderIsBookedAndCancelled() {
        val d = open("SeckillActivity").waitFor(1000)
        // Switches to the upcoming session, whose goods offer a reminder instead of a purchase.
        d.tap("即将开始").waitFor(1500)
        d.tap("remind").waitFor(1000)
        assertEquals(d.screen(), "取消提醒", d.text("remind"))
        d.tap("remind").waitFor(1000)
        assertEquals(d.screen(), "设置提醒", d.text("remind"))
    }

    @Test
    fun seckillScreenRecreatedKeepsItsRunningSession() {
        val d = open("SeckillActivity").waitFor(1000)
        // After recreate, the screen must still show the session whose goods can be bought now.
        d.activity().recreate()
        d.waitFor(1500).screen().let { assertTrue(it, "立即购买" in it) }
    }

    @Test
    fun fiveOneGiftIsClaimedOnceThreeFriendsJoined() {
        (1..3).forEach { server.member("1370000000$it", "好友$it", "13800000000") }
        // The three members registered above, 13700000001 to 13700000003, all name 13800000000 as
        // their inviter, which gives the 3人 read below.
        addAddress()
        relogIn("13800000000")
        val d = open("FiveOneActivity").waitFor(1500)
        assertEquals("3人", d.text("invite_current_value"))
        d.tap("清新薄荷牙膏").tap("确定").waitFor(1000)
        assertTrue(d.screen(), d.screen().contains("领取成功"))
    }
}
