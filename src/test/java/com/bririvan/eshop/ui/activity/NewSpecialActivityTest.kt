/*
 * Checks NewSpecialActivity, the goods list of a group or category, for a guest who logs in only
 * when a test needs it. Tests start the screen by class name, either from KindActivity or with the
 * extras for group 201. They read the order and marks from the adapter's data rather than from
 * views. Each call to group201 starts a new screen that loads again from the server, which lets a
 * test check what the server kept.
 */
package com.bririvan.eshop.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.ui.adapter.NewSpecialAdapter
import com.bririvan.eshop.stub.device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NewSpecialActivityTest : GuestShop() {

    /**
     * Only the cached copy of the user gets the given level, not the server's record.
     */
    private fun login(level: String) = logIn().let {
        it.level = level
        CacheDiskUtils.getInstance().put("user_entity", it)
        MMApi.resetEntity()
    }

    /**
     * Reads the goods from the adapter's data, so checks see the model rather than the visible
     * rows.
     */
    private fun Device.goods() = (activity().findViewById<RecyclerView>(R.id.recyclerview).adapter as NewSpecialAdapter).data

    private fun Device.names() = goods().map { it.minPriceGoods.goods_name }

    private fun group201() = Device().start("com.bririvan.eshop.ui.activity.NewSpecialActivity",
            Intent().putExtra("id", "201").putExtra("title", "春季专场").putExtra("type", "1"))

    @Test
    fun categoryGoodsOpenFromTheCategoriesAndResortByPrice() {
        // Tapping a category in KindActivity must open NewSpecialActivity with that category's
        // goods.
        val d = Device().start("com.bririvan.eshop.ui.activity.KindActivity", Intent()).tap("洁面")
        assertEquals("NewSpecialActivity", d.activity().javaClass.simpleName)
        assertEquals(listOf("氨基酸洁面乳", "控油洁面啫喱"), d.names())
        d.tap("价格")
        // The first tap on 价格 sorts ascending, which puts 控油洁面啫喱 ahead of 氨基酸洁面乳.
        assertEquals(listOf("控油洁面啫喱", "氨基酸洁面乳"), d.names())
    }

    @Test
    fun priceTabTogglesOnReselectAndStartsAscendingAfterLeaving() {
        val d = group201()
        val up = listOf("氨基酸洁面乳", "丝绒哑光口红", "保湿修护面霜", "美白精华面霜")
        d.tap("价格")
        assertEquals(up, d.names())
        d.tap("价格")
        assertEquals(up.reversed(), d.names())
        // Leaving for 新品 resets the price tab, so the next tap starts ascending again.
        d.tap("新品").tap("价格")
        assertEquals(up, d.names())
    }

    @Test
    fun addToMyShopMarksTheGoodsAndTheServerKeepsIt() {
        logIn()
        val d = group201().tap("shop_add_icon")
        val screen = d.screen()
        assertTrue(screen, screen.contains("toast: 添加成功"))
        // Exactly one goods must be marked as added after a single tap.
        val added = d.goods().filter { it.ismygoods == 1 }.map { it.auto_id }
        assertEquals(1, added.size)
        val recycled = d.activity().findViewById<RecyclerView>(R.id.recyclerview).rebound(d.goods().indexOfFirst { it.ismygoods == 1 }, d.goods().indexOfFirst { it.ismygoods != 1 })
        assertTrue(recycled.findViewById<View>(R.id.shop_add_icon).isEnabled) // the added goods' row, rebound to goods not yet added
        // A fresh screen loaded from the server must mark the same goods.
        assertEquals(added, group201().goods().filter { it.ismygoods == 1 }.map { it.auto_id })
    }

    @Test
    fun lowLevelMemberGetsTheUpgradePromptInsteadOfAdding() {
        // Level "2" is not enough to add goods, so the tap shows the upgrade prompt and marks
        // nothing.
        login("2")
        val d = group201().tap("shop_add_icon")
        assertTrue(d.screen(), d.screen().contains("需要升级店员会员才能开启店铺功能"))
        assertTrue(d.goods().none { it.ismygoods == 1 })
    }
}
