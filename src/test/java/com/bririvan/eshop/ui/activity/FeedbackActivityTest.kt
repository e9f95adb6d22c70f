/*
 * Sends feedback through FeedbackActivity and reads it back in FeedBackHistoryActivity. The
 * screen's rules are checked first: a title is required and content is capped at 120 characters.
 */
package com.bririvan.eshop.ui.activity

import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.CacheDiskUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FeedbackActivityTest : LoggedInShop() {
    @Test
    fun sentFeedbackIsReadBackInTheHistoryAndItsDetail() {
        val d = open(FeedbackActivity::class.java).tap("submit")
        assertTrue(d.screen().contains("toast: 请输入标题"))
        d.type("feedback_title", "物流太慢").type("feedback_contact", "13800000000").type("feedback_content", "x".repeat(121)).tap("submit")
        assertTrue(d.screen().contains("toast: 只能输入120个字符"))
        d.type("feedback_content", "三天还没发货").tap("submit")
        assertTrue(d.screen().contains("toast: 反馈成功"))
        val h = open(FeedBackHistoryActivity::class.java)
        val history = h.screen()
        // New feedback is listed by its title as unreplied, and its detail shows the content with
        // no service reply.
        assertTrue(history, history.contains("#pinned_label \"物流太慢\"") && history.contains("未回复"))
        val detail = h.tap("物流太慢").screen()
        assertTrue(detail, detail.contains("三天还没发货") && !detail.contains("客服回复"))
    }

    @Test
    fun feedbackSentWithNoUserCachedIsNotSent() {
        val d = open(FeedbackActivity::class.java)
        // The cached user is removed and MMApi.resetEntity is called after the screen opens, so
        // the submit goes out with no user and no success toast appears.
        CacheDiskUtils.getInstance().remove("user_entity")
        MMApi.resetEntity()
        d.type("feedback_title", "物流太慢").type("feedback_contact", "13800000000").type("feedback_content", "三天还没发货").tap("submit").waitFor(500)
        assertFalse(d.screen(), d.screen().contains("反馈成功"))
    }
}
