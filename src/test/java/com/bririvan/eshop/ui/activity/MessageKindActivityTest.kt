package com.bririvan.eshop.ui.activity

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageKindActivityTest : LoggedInShop() {
    @Test
    fun readingAKindShowsItsMessagesAndClearsItsUnreadDot() {
        val d = open(MessageKindActivity::class.java)
        val kinds = d.screen()
        assertTrue(kinds, kinds.contains("春季专场全场低至7折") && kinds.contains("订单通知") && kinds.contains("View #point"))
        val list = d.tap("促销通知").screen()
        assertTrue(list, list.contains("\"促销通知\"") && list.contains("#text_timeline_date \"春季大促开始\""))
        d.back()
        assertFalse(d.screen().substringBefore("美库通知").contains("View #point"))
    }
}
