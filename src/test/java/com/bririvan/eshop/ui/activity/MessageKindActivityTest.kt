/*
 * Checks the message kinds list and the message details screen against the server. The first test
 * checks the unread dot and time labels, and that opening a kind clears its dot once the user
 * comes back. The second starts the details screen offline, so its first load fails, then retries
 * with the server up.
 */
package com.bririvan.eshop.ui.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.stub.device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageKindActivityTest : LoggedInShop() {
    @Test
    fun readingAKindShowsItsMessagesAndClearsItsUnreadDot() {
        val d = open(MessageKindActivity::class.java)
        val kinds = d.screen()
        assertTrue(kinds, kinds.contains("春季专场全场低至7折") && kinds.contains("订单通知") && kinds.contains("View #point"))
        // Row 1 is rebound to item 2, so a time that was hidden for the first item must show again
        // for the second.
        val recycled = d.activity().findViewById<RecyclerView>(R.id.recyclerview).rebound(1, 2) // 订单通知 has no time, 美库通知 has
        assertEquals(View.VISIBLE, recycled.findViewById<View>(R.id.time).visibility)
        val list = d.tap("促销通知").screen()
        assertTrue(list, list.contains("\"促销通知\"") && list.contains("#text_timeline_date \"春季大促开始\""))
        d.back()
        // Only the part of the screen before the 美库通知 row is checked, so a dot on a later row does
        // not count.
        assertFalse(d.screen().substringBefore("美库通知").contains("View #point"))
    }

    @Test
    fun aRetryAfterAFailedFirstLoadShowsTheMessages() {
        // The screen is started while offline, so its first load fails and the retry prompt shows.
        val d = Device().offline(server) { start(MessageDetailsActivity::class.java, "type" to "1") }
        val s = d.tap("加载失败，点击重试").screen()
        assertTrue(s, !s.contains("加载失败") && s.contains("春季大促开始"))
    }
}
