/*
 * Each test wraps one adapter in a vertical `RecyclerView` inside a plain activity, then uses
 * `rebound` to bind one view holder to two items in turn. Every check reads the row after its
 * second binding, so a value or decoration left over from the first binding fails the test.
 * `MainAdapter` is checked for end-time formatting and nested list dividers. The goods adapters
 * are checked for prices that clear when empty, and `SpecialAdapter` for a guest's earnings text
 * that clears when empty.
 */
package com.bririvan.eshop.ui.adapter

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.HomeGoodsBean
import com.bririvan.eshop.core.bean.HomeGoodsBean.DataBean.GoodsListBean
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.Utils
import com.bririvan.eshop.ui.activity.rebound
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Rows of the native home list and the goods cards, bound once and again to another item as a recycled row is. */
@RunWith(RobolectricTestRunner::class)
class HomeAdaptersTest {
    /**
     * Built lazily, so the activity is created inside the Robolectric test run rather than at
     * construction.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun list(adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        this.adapter = adapter
    }

    private fun android.view.View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun homeRowsKeepOneSetOfDividersAndShowAfternoonTimes() {
        // Today at 14:00:00 local time; `end_time` takes seconds, so the milliseconds are divided
        // by 1000.
        val afternoon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 14); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
        val goods = listOf(GoodsListBean("p.png", "59.00", "氨基酸洁面乳", "89.00"))
        val rows = listOf(HomeGoodsBean.DataBean("201", "春季专场", end_time = "${afternoon.timeInMillis / 1000}", goods_list = goods),
                HomeGoodsBean.DataBean("202", itemType = 2), HomeGoodsBean.DataBean("203", goods_list = goods, itemType = 3))
        val home = list(MainAdapter(activity, rows).apply { type2Data = rows })
        // The expected time reads "14:00:00", so the row must format hours on a 24-hour clock, not
        // "02:00:00".
        assertEquals(SimpleDateFormat("MM-dd", Locale.getDefault()).format(afternoon.time) + " 14:00:00", home.rebound(0, 0).text(R.id.end_date))
        // After two binds, the type-2 row's nested list must still hold exactly two decorations
        // and the type-3 row's exactly one, so a rebind must not add dividers again.
        assertEquals(2, home.rebound(1, 1).findViewById<RecyclerView>(R.id.recycler).itemDecorationCount)
        assertEquals(1, home.rebound(2, 2).findViewById<RecyclerView>(R.id.recycler).itemDecorationCount)
    }

    @Test
    fun goodsRowsShowTheirOwnPricesAndNoneWhenEmpty() {
        val goods = listOf(GoodsListBean("p1.png", "59.00", "氨基酸洁面乳", "89.00"), GoodsListBean("p2.png", "", "面霜", "299.00"))
        val type1 = list(HomeType1Adapter().apply { setNewData(goods) })
        // Binding the empty-price item first and then the first item must show that item's own
        // prices, each prefixed with ¥.
        assertEquals(listOf("¥59.00", "¥89.00"), type1.rebound(1, 0).let { listOf(it.text(R.id.pinned_price), it.text(R.id.old_money)) })
        // Binding the priced item and then the one with an empty price must clear the price to an
        // empty string.
        assertEquals("", type1.rebound(0, 1).text(R.id.pinned_price))
        assertEquals("", list(MainGoodsAdapter().apply { setNewData(goods) }).rebound(0, 1).text(R.id.price))
    }

    @Test
    fun aGuestsCardsShowTheirOwnEarnings() {
        Utils.init(activity.application)
        // No cached user, so the cards are bound as for a guest.
        CacheDiskUtils.getInstance().remove("user_entity")
        fun card(earn: String) = SpeciaBean.DataBean("1", "1", listOf("p1.png"), 0, "5", false,
                SpeciaBean.DataBean.MinPriceGoodsBean("1", "氨基酸洁面乳", "59.00", "89.00", "79.00", "SN1", "49.00", "2", "一般贸易", earn, null))
        val cards = list(SpecialAdapter(activity).apply { setNewData(listOf(card("8.00"), card(""))) })
        // Card one earns 8.00 and card two nothing; after rebinding to card two the earnings text
        // must be empty.
        assertEquals("", cards.rebound(0, 1).text(R.id.earn_money))
    }
}
