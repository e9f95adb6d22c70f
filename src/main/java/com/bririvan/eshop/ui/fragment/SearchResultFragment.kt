/*
 * Shows the goods found for a search keyword as a two-column grid, with a hidden row of sort tabs,
 * paging and an add-to-shop action on each item. A keyword arrives through setKeyword and waits in
 * newKeyword until lazyLoad or onHiddenChanged copies it into keyword and asks the presenter for a
 * page. The presenter reports back through the view callbacks below, which switch the state view,
 * enable or disable the tabs and fill or extend the adapter. mPage is shared by all of them: it is
 * reset to 1 before a full search and incremented after each page is displayed. initViews must run
 * before any callback, because mTabHelper and mAdapter are lateinit; the presenter is attached
 * there and detached in onDestroyView.
 */
package com.bririvan.eshop.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bririvan.eshop.R
import com.bririvan.eshop.TabHelper
import com.bririvan.eshop.TabSelectedInterface
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.NewSpecialContract
import com.bririvan.eshop.mvp.presenter.NewSpecialPresenter
import com.bririvan.eshop.ui.activity.GiftBagActivity
import com.bririvan.eshop.ui.activity.GoodsDetailsActivity
import com.bririvan.eshop.ui.activity.NewLoginActivity
import com.bririvan.eshop.ui.adapter.NewSpecialAdapter
import kotlinx.android.synthetic.main.fragment_searchresult.*

class SearchResultFragment : BaseFragment(), NewSpecialContract.NewSpecialNew {

    companion object {
        /**
         * Passes an empty argument bundle, so the keyword never comes from arguments; callers must
         * supply it with setKeyword.
         */
        fun newInstance(): Fragment {
            val fragment = SearchResultFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Built on first access, so mContext is read at that point, not when the fragment is
    // constructed.
    val mPresenter by lazy { NewSpecialPresenter(mContext) }

    // keyword is the term last searched and newKeyword the pending one; onHiddenChanged compares
    // the two to decide whether a new search is needed.
    private var keyword = ""
    private var newKeyword = ""

    // Only stores the term; no request is made until lazyLoad runs or the fragment is shown again.
    fun setKeyword(kw: String) {
        newKeyword = kw
    }

    private var mPage = 1
    override fun getBundle(bundle: Bundle?) {
    }

    override fun getLayoutRes() = R.layout.fragment_searchresult

    // Adopts the pending term and requests page mPage with the flag false; load-more is the only
    // caller that passes true.
    override fun lazyLoad() {
        keyword = newKeyword
        mPresenter.getSearch(mPage, keyword, false)
    }

    override fun initViews(rootView: View) {
        mPresenter.attachView(this)
        mTabHelper = TabHelper(mContext, tab_layout, mPresenter)
        tab_layout.visibility = View.GONE
        tab_layout.addTab(tab_layout.newTab().setCustomView(mTabHelper.createCustomTab("综合", -1)))
        tab_layout.addTab(tab_layout.newTab().setCustomView(mTabHelper.createCustomTab("销量", -1)))
        tab_layout.addTab(tab_layout.newTab().setCustomView(mTabHelper.createCustomTab("新品", -1)))
        // Only the last of the four tabs gets the arrow drawable; the other three pass -1.
        tab_layout.addTab(tab_layout.newTab().setCustomView(mTabHelper.createCustomTab("价格", R.drawable.tab_arrow_defult)))

        // Tab selection only records the chosen position; the helper is handed the presenter and
        // does the search itself, with the keyword it was handed (handed again on a new keyword).
        mTabHelper.tabSwitchHelper("4", newKeyword, mTabSelected)

        recyclerview.layoutManager = LinearLayoutManager(mContext)
        mAdapter = NewSpecialAdapter()
        recyclerview.layoutManager = GridLayoutManager(mContext, 2)
        // Dividers 18 wide in both directions separate the grid cells.
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 18, Color.parseColor("#f8f8f8")))
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.HORIZONTAL, 18, Color.parseColor("#f8f8f8")))
        recyclerview.adapter = mAdapter
        // Asks for mPage, which has already been advanced past the shown pages: after page 1 is
        // displayed, mPage is 2.
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mPresenter.getSearch(mPage, keyword, true)
            }

        }, recyclerview)
        // Retries with the current keyword and page and the flag false.
        stateview.setOnRetryClickListener {
            mPresenter.getSearch(mPage, keyword, false)
        }
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Items are cast to SpeciaBean.DataBean, so the adapter must only hold that type.
                val dataBean = mAdapter.data[position] as SpeciaBean.DataBean
                GoodsDetailsActivity.start(mContext, dataBean.auto_id)
            }

        })
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                // Requires both the login flag in preferences and a cached LoginBean; level is
                // parsed as an integer, so "3" passes the check below and "2" gets the upgrade
                // dialog.
                if (SPUtils.getInstance().getBoolean("user_login")) {
                    val userEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
                    // only members above level 2 may add goods to their shop
                    if (Integer.parseInt(userEntity.level) > 2) {
                        // The row position travels with the request so addSuccess can update that
                        // row.
                        mPresenter.add(mAdapter.data[i].auto_id, i)
                    } else {
                        MaterialDialog.Builder(mContext)
                                .content("需要升级店员会员才能开启店铺功能")
                                .positiveText("去升级")
                                .onPositive(object : MaterialDialog.SingleButtonCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        GiftBagActivity.start(mContext)
                                    }
                                })
                                .negativeText("取消")
                                .show()
                    }

                } else {
                    T.show(mContext, "请先登录", 2)
                    NewLoginActivity.start(mContext)
                }
            }

        })
    }

    // Holds the last tab position reported through mTabSelected.
    private var mOnSelected = 0

    private val mTabSelected = object : TabSelectedInterface {
        override fun onSelectedTab(position: Int) {
            mOnSelected = position
        }
    }

    private lateinit var mTabHelper: TabHelper

    override fun refresh() {

    }

    override fun <T> showContent(data: T) {
    }

    // Marks the goods as already in the user's shop and redraws only that row.
    override fun addSuccess(s: String, position: Int) {
        T.show(mContext, s, 1)
        mAdapter.data[position].ismygoods = 1
        mAdapter.notifyItemChanged(position)
    }

    private lateinit var mAdapter: NewSpecialAdapter

    override fun showLoading() {
        // Tabs are disabled while a request is loading and enabled again on content, empty or
        // error, so the sort order can't change mid-request. A full-screen load (first search,
        // new keyword, tab switch, retry) shows page 1, so paging starts over.
        mPage = 1
        mTabHelper.enableTabs(false)
        stateview.showLoading()

    }

    override fun showError() {
        stateview.showRetry()
        mTabHelper.enableTabs(true)
    }

    override fun showEmpty() {
        stateview.showEmpty()
        mTabHelper.enableTabs(true)
    }

    // Replaces the whole list, then advances mPage so the next load-more asks for the following
    // page (1 becomes 2) and scrolls back to the top.
    override fun showContents(data: List<*>) {
        mAdapter.setNewData(data as List<SpeciaBean.DataBean>?)
        stateview.showContent()
        mPage++
        recyclerview.scrollToPosition(0)
        mTabHelper.enableTabs(true)
    }

    override fun refreshError() {
    }

    override fun refreshSuccess(data: List<*>) {
    }

    // Appends the page and advances mPage: after pages 1 and 2 have been shown, mPage is 3.
    override fun loadmoreComplete(data: List<*>) {
        mAdapter.addData(data as List<SpeciaBean.DataBean>)
        mAdapter.loadMoreComplete()
        mPage++
    }

    override fun loadmoreEnd() {
        // Passing false keeps the end-of-list footer visible rather than removing it.
        mAdapter.loadMoreEnd(false)
    }

    override fun loadmoreFiled() {
        mAdapter.loadMoreFail()
    }

    // On becoming visible with an unchanged keyword nothing is reloaded. Otherwise the old tab
    // listeners are cleared before the helper registers new ones, so tab switches search the new
    // keyword rather than the old one; after that, page 1 is requested.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            if (newKeyword == keyword) {
                return
            }
            keyword = newKeyword
            mPage = 1
            tab_layout.clearOnTabSelectedListeners()
            mTabHelper.tabSwitchHelper("4", keyword, mTabSelected)
            mPresenter.getSearch(mPage, keyword, false)
        }
        super.onHiddenChanged(hidden)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches after the views are torn down, so the presenter no longer holds this fragment.
        mPresenter.detachView()
    }
}
