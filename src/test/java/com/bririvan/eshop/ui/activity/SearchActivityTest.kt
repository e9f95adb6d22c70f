/*
 * Drives the search screen through `Device`: typing a word into the search field and pressing
 * enter, then reading two things from the adapters. The first is the history list's data. The
 * second is the goods names in the list of the first `SearchResultFragment` the activity holds.
 * Each test starts with the cached "search_history" entry removed, so history checks see only the
 * words that test searched. The tests cover matching results, a history kept newest first across
 * screens, a sort tab that reuses the last keyword, the older result screen sending a guest to
 * login, and a blank word being ignored.
 */
package com.bririvan.eshop.ui.activity

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.ui.adapter.NewSpecialAdapter
import com.bririvan.eshop.ui.adapter.SearchHistoryAdapter
import com.bririvan.eshop.ui.fragment.SearchResultFragment
import com.bririvan.eshop.stub.device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SearchActivityTest : GuestShop() {

    @Before
    fun setUp() {
        CacheDiskUtils.getInstance().remove("search_history")
    }

    private fun open() = Device().start("com.bririvan.eshop.ui.activity.SearchActivity", Intent())

    /**
     * Waits 1000 ms after enter so the search request can answer before results are read.
     */
    private fun Device.search(word: String) = type("search_src_text", word).enter("search_src_text").waitFor(1000)

    private fun Device.history() = (activity().findViewById<RecyclerView>(R.id.recyclerview).adapter as SearchHistoryAdapter).data

    private fun Device.fragments() = (activity() as SearchActivity).supportFragmentManager.fragments

    /**
     * Fails with `NoSuchElementException` if no result fragment was added yet, and on `!!` if its
     * view was not created.
     */
    private fun Device.results() = (fragments().first { it is SearchResultFragment }.view!!.findViewById<RecyclerView>(R.id.recyclerview).adapter as NewSpecialAdapter)
            .data.map { it.minPriceGoods.goods_name }

    @Test
    fun searchShowsMatchingGoodsAndTheHistoryIsKeptNewestFirst() {
        val d = open().search("面霜")
        assertEquals(listOf("保湿修护面霜", "美白精华面霜"), d.results())
        // Searching 面霜 again after 口红 moves it back to the front instead of adding a second entry,
        // so the history holds two words, not three.
        d.search("口红").search("面霜")
        assertEquals(listOf("面霜", "口红"), d.history())
        // A new screen reads the kept history from the disk cache; tapping the 口红 entry runs that
        // search and moves it to the front.
        val again = open().tap("口红")
        assertEquals(listOf("口红", "面霜"), again.history())
        assertEquals(listOf("丝绒哑光口红"), again.results())
    }

    @Test
    fun aSortTabSearchesTheKeywordOfTheResultsShown() {
        val d = open().search("面霜").search("口红")
        // Selecting tab 1 must search the keyword of the shown results, 口红, not the first word
        // searched.
        d.fragments().first { it is SearchResultFragment }.view!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        assertEquals(listOf("丝绒哑光口红"), d.waitFor(1000).results())
    }

    @Test
    fun olderResultScreenSearchesItsKeywordAndSendsAGuestToLogIn() {
        CacheDiskUtils.getInstance().remove("user_entity")
        // With "user_entity" removed no user is cached, so tapping the add icon of row 0 must open
        // `NewLoginActivity`.
        val d = Device().start("com.bririvan.eshop.ui.activity.SearchResultActivity", Intent().putExtra("keywork", "面霜")).waitFor(1000)
        assertEquals(listOf("保湿修护面霜", "美白精华面霜"), (d.activity().findViewById<RecyclerView>(R.id.recyclerview).adapter as NewSpecialAdapter)
                .data.map { it.minPriceGoods.goods_name })
        assertTrue(d.tapRow(0, R.id.shop_add_icon).activity() is NewLoginActivity)
    }

    @Test
    fun blankSearchIsIgnored() {
        // Only spaces: neither a history entry nor a result fragment may appear.
        val d = open().search("   ")
        assertTrue(d.history().isEmpty())
        assertTrue(d.fragments().none { it is SearchResultFragment })
    }
}
