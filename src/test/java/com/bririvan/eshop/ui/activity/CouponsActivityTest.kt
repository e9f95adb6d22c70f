/*
 * Checks CouponsActivity for the logged-in seed user: the unused tab shows two coupon images, and
 * the used tab shows the empty text with no image.
 */
package com.bririvan.eshop.ui.activity

import com.bririvan.es.CouponsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CouponsActivityTest : LoggedInShop() {
    @Test
    fun unusedTabListsTheNewUserCouponsAndUsedTabIsEmpty() {
        val d = open(CouponsActivity::class.java)
        assertEquals(2, Regex("ImageView #img").findAll(d.screen()).count())
        d.tap("已使用").waitFor(600).shot("coupons_used")
        val used = d.screen()
        assertTrue(used, "暂无数据" in used && "#img" !in used)
    }

    @Test
    fun recreatedScreenKeepsEachTabsCoupons() {
        val d = open(CouponsActivity::class.java)
        // Recreating the activity must rebuild each tab's list, giving two coupons again and a
        // used tab that is still empty.
        d.activity().recreate()
        assertEquals(2, Regex("ImageView #img").findAll(d.settle().screen()).count())
        d.tab("已使用").screen().let { assertTrue(it, "暂无数据" in it) }
    }
}
