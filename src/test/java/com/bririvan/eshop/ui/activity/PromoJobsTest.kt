package com.bririvan.eshop.ui.activity

import android.content.Intent
import com.bririvan.eshop.stub.device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Promotion jobs (J26, J27) through their screens against the server replacement. */
class PromoJobsTest : LoggedInShop() {

    private fun open(name: String) = Device().start("com.bririvan.eshop.ui.activity.$name", Intent())

    @Test
    fun giftBagListShowsTheServersBags() {
        val screen = open("GiftBagActivity").waitFor(1500).screen()
        assertTrue(screen, screen.contains("店员升级礼包A") && screen.contains("店员升级礼包B"))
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
}
