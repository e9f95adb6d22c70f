/*
 * Search screen that keeps a most-recent-first list of past queries in the disk cache under
 * "search_history", shows it as wrapping chips, and displays a SearchResultFragment for the chosen
 * query. initViews loads or seeds the list, binds it to SearchHistoryAdapter, then wires the
 * listeners. Submitting or tapping a term moves it to the front of the list, re-saves it, passes
 * the keyword to the fragment, and adds or shows that fragment. Focusing the text field hides the
 * results again, and the delete button clears the whole history.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.ui.adapter.SearchHistoryAdapter
import com.bririvan.eshop.ui.fragment.SearchResultFragment
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {
    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, SearchActivity::class.java))
        }
    }

    private lateinit var array: ArrayList<String>
    private lateinit var mFragment: SearchResultFragment
    private lateinit var searchview: EditText


    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.ad_in, R.anim.ad_out)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId() = R.layout.activity_search

    override fun initViews() {

        // Seeds an empty list on first launch so the cast below always has a stored value to read.
        if (CacheDiskUtils.getInstance().getSerializable("search_history") == null) {
            CacheDiskUtils.getInstance().put("search_history", arrayListOf<String>())
        }

        // This list is changed in place and re-saved after every edit; the adapter is only told to
        // refresh, never given a new list.
        array = CacheDiskUtils.getInstance().getSerializable("search_history") as ArrayList<String>
        if (array.isEmpty()) {
            hideHistory()
        }

        titlebar.setLeftBtnVisible(false)

        mFragment = SearchResultFragment.newInstance() as SearchResultFragment

        // search_src_text is the SearchView's inner EditText, used here for text size, focus and
        // setting the tapped term.
        searchview = search_activity_searchview.findViewById<EditText>(R.id.search_src_text)
        searchview.textSize = 14f
        search_activity_searchview.isFocusable = true
        // Not iconified means the field shows expanded rather than as a collapsed search icon.
        search_activity_searchview.isIconified = false

        search_activity_searchview.requestFocusFromTouch()
        // Clear the background of the SearchView's internal search plate
        val field = search_activity_searchview.javaClass.getDeclaredField("mSearchPlate")
        // mSearchPlate is a private field, so access has to be enabled before reading it.
        field.isAccessible = true
        val search_plate = field.get(search_activity_searchview) as View
        search_plate.setBackgroundColor(Color.TRANSPARENT)

        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = FlexDirection.ROW
        // Row direction with wrapping lays history terms left to right and continues on new lines.
        layoutManager.flexWrap = FlexWrap.WRAP

        recyclerview.layoutManager = layoutManager
        val historyAdapter = SearchHistoryAdapter()
        recyclerview.adapter = historyAdapter


        historyAdapter.setNewData(array)

        // Only gaining focus matters: the result fragment is hidden so the history beneath shows
        // again.
        searchview.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {

                supportFragmentManager.beginTransaction().apply {
                    hide(mFragment)
                }.commitAllowingStateLoss()

            }
        }

        // Moves the tapped term to the front, e.g. tapping "c" in ["a","b","c"] gives
        // ["c","a","b"].
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            val search = array[position]
            array.remove(search)
            array.add(0, search)
            CacheDiskUtils.getInstance().put("search_history", array)
            historyAdapter.notifyDataSetChanged()

            val fragmentTransaction = supportFragmentManager.beginTransaction()

            mFragment.setKeyword(search)

            searchview.setText(search)
            searchview.setSelection(search.length)

            // An empty fragment list is taken to mean mFragment was never added, so the first
            // search adds it into default_view and later ones only show it.
            if (supportFragmentManager.fragments.isEmpty()) {
                fragmentTransaction.add(R.id.default_view, mFragment)
            } else {
                fragmentTransaction.show(mFragment)
            }

            // commitNow applies the transaction immediately, whereas the submit path below commits
            // asynchronously.
            fragmentTransaction.commitNowAllowingStateLoss()
            search_activity_searchview.clearFocus()
        }

        search_history_delete.click {
            MaterialDialog.Builder(this)
                    .content("你确定要删除搜索历史吗?")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { dialog, which ->
                        array.clear()
                        // Saving the emptied list makes the cleared history persist across
                        // launches.
                        CacheDiskUtils.getInstance().put("search_history", array)
                        historyAdapter.notifyDataSetChanged()
                        hideHistory()
                    }.show()
        }

        search_activity_searchview.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Null or blank queries are ignored and leave the history unchanged.
                if (query != null && !query.isBlank()) {
                    // Removing before inserting keeps each term once, e.g. submitting "y" in
                    // ["x","y"] gives ["y","x"].
                    if (array.contains(query)) {
                        array.remove(query)
                    }
                    array.add(0, query)
                    CacheDiskUtils.getInstance().put("search_history", array)
                    historyAdapter.notifyDataSetChanged()
                    // Restores the header and delete button that are hidden while the history is
                    // empty.
                    showHistory()
                    val fragmentTransaction = supportFragmentManager.beginTransaction()

                    mFragment.setKeyword(query)

                    if (supportFragmentManager.fragments.isEmpty()) {
                        fragmentTransaction.add(R.id.default_view, mFragment)
                    } else {
                        fragmentTransaction.show(mFragment)
                    }
                    fragmentTransaction.commitAllowingStateLoss()
                    search_activity_searchview.clearFocus()
                }
                // Returning false leaves SearchView to carry out its default submit handling as
                // well.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean = false

        })

        cancel.click {
            search_activity_searchview.clearFocus()
            finish()
        }
    }


    // The same transition pair is applied on exit as on entry in onCreate.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.ad_in, R.anim.ad_out)
    }

    private fun showHistory() {
        search_history_text.visibility = View.VISIBLE
        search_history_delete.visibility = View.VISIBLE
    }

    // Called when the history is empty at start or has just been cleared.
    fun hideHistory() {
        search_history_text.visibility = View.GONE
        search_history_delete.visibility = View.GONE
    }

}
