package com.bririvan.eshop.ui.activity

import android.content.Intent
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.stub.device.Device
import com.bririvan.eshop.stub.server.member
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Promotion jobs (J26, J27, J29) through their screens against the server replacement. */
class PromoJobsTest : LoggedInShop() {

    private fun open(name: String) = Device().start("com.bririvan.eshop.ui.activity.$name", Intent())

    private fun relogIn(phone: String) = com.bririvan.eshop.ui.activity.logIn(phone)

    @Test
    fun homePageLinksOpenTheScreens() {
        val d = open("HomeActivity").waitFor(1500)
        mapOf("goCatogryList" to "KindActivity", "goSeckillList" to "SeckillActivity", "goGiftList" to "GiftBagActivity",
                "goInviteDown" to "FiveOneActivity", "goGoodSearch" to "SearchActivity").forEach { (f, screen) ->
            assertEquals(screen, d.link("js://bririvan?function=$f").activity().javaClass.simpleName)
            d.back()
        }
    }

    @Test
    fun giftBagListShowsTheServersBags() {
        val screen = open("GiftBagActivity").waitFor(1500).screen()
        assertTrue(screen, screen.contains("店员升级礼包A") && screen.contains("店员升级礼包B"))
    }

    @Test
    fun giftBagIsBoughtFromItsDetailsByAMember() {
        server.member("13700000001", "新会员", "13800000000")
        relogIn("13700000001")
        val d = open("GiftBagActivity").waitFor(1500).tap("店员升级礼包A").waitFor(1500)
        assertEquals("GiftbagDetailsActivity", d.activity().javaClass.simpleName)
        d.tap("立即购买").waitFor(1500)
        assertEquals(d.screen(), "OrderConfirmActivity", d.activity().javaClass.simpleName)
        assertEquals("店员升级礼包A", d.text("title"))
    }

    @Test
    fun seckillReminderIsBookedAndCancelled() {
        val d = open("SeckillActivity").waitFor(1000)
        d.tap("即将开始").waitFor(1500)
        d.tap("remind").waitFor(1000)
        assertEquals(d.screen(), "取消提醒", d.text("remind"))
        d.tap("remind").waitFor(1000)
        assertEquals(d.screen(), "设置提醒", d.text("remind"))
    }

    @Test
    fun fiveOneGiftIsClaimedOnceThreeFriendsJoined() {
        (1..3).forEach { server.member("1370000000$it", "好友$it", "13800000000") }
        ShopSession.call<String> { MMApi.addAddress("科技园1号", "440000", "440300", "440305", "张三", "13800000000", "1", "", "", "", "", "", it) }
        relogIn("13800000000")
        val d = open("FiveOneActivity").waitFor(1500)
        assertEquals("3人", d.text("invite_current_value"))
        d.tap("清新薄荷牙膏").tap("确定").waitFor(1000)
        assertTrue(d.screen(), d.screen().contains("领取成功"))
    }
}
