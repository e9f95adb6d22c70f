/*
 * Lists the user's past feedback in a paged RecyclerView and fills it through callbacks from
 * FeedBackListPresenter. initViews attaches the presenter and wires item clicks to
 * FeedBackDetailActivity. It also sets up pull-to-refresh and load-more, then requests the first
 * page. The page counter is shared by the first load, load-more and refresh, and each successful
 * page load advances it. The presenter is detached in onDestroy so it stops calling back into a
 * destroyed screen.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.FeedBackBean
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.FeedBackListContract
import com.bririvan.eshop.mvp.presenter.FeedBackListPresenter
import com.bririvan.eshop.ui.adapter.FeedBackHistoryAdapter

class FeedBackHistoryActivity : BaseActivity(), FeedBackListContract.FeedBackListView {


    /**
     * Created lazily on first use, which is the attachView call in initViews.
     */
    private val mPresenter by lazy { FeedBackListPresenter(this) }
    private lateinit var mAdapter: FeedBackHistoryAdapter
    /**
     * Next page number to ask for; it starts at 1 for the first request.
     */
    private var page = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_feedbacklist
    }

    override fun initViews() {
        mPresenter.attachView(this)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview).setLayoutManager(layoutManager)
        mAdapter = FeedBackHistoryAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(DividerItemDecoration(layoutManager.orientation, 1, resources.getColor(R.color.line_color)))
        findViewById<RecyclerView>(R.id.recyclerview).adapter = (mAdapter)
        findViewById<SwipeRefreshLayout>(R.id.refresh).setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        mAdapter.setOnItemClickListener { adapter, view, position ->
            FeedBackDetailActivity.start(this@FeedBackHistoryActivity, mAdapter.getItem(position)!!)
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // Load-more is turned off while a refresh runs so that the two requests cannot both
            // change the list and page; refreshSuccess and refreshError turn it on again.
            mAdapter.setEnableLoadMore(false)
            mPresenter.refresh()
        }
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Sends the current page number, which loadmoreComplete advances after each
                // success.
                mPresenter.loadMore(page)
            }
        }, findViewById<RecyclerView>(R.id.recyclerview))
        // The first request uses page 1, and its result arrives in showContents, which moves page
        // to 2.
        mPresenter.request(page)
    }

    override fun showLoading() {
        findViewById<StateView>(R.id.stateview).showLoading()
    }

    override fun refresh() {
    }

    override fun showError() {
        findViewById<StateView>(R.id.stateview).showRetry()
    }

    override fun showEmpty() {
        // An empty pull-to-refresh lands here too, so its spinner is stopped.
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        findViewById<StateView>(R.id.stateview).showEmpty()
    }

    override fun <T> showContent(data: T) {

    }

    /**
     * The first page replaces the list and clears the loading state; the unchecked cast assumes
     * the presenter sends FeedBackBean items.
     */
    override fun showContents(data: List<*>) {
        findViewById<StateView>(R.id.stateview).showContent()
        page++
        mAdapter.setNewData(data as List<FeedBackBean>)
    }

    /**
     * Appends a further page and advances the counter: after the first load page is 2, loadMore(2)
     * succeeds, and page becomes 3.
     */
    override fun loadmoreComplete(data: List<*>) {
        page++
        mAdapter.addData(data as Collection<FeedBackBean>)
        mAdapter.loadMoreComplete()
    }

    /**
     * Tells the adapter there is no more data, so it stops asking for further pages.
     */
    override fun loadmoreEnd() {
        mAdapter.loadMoreEnd()
    }

    override fun loadmoreFiled() {
        mAdapter.loadMoreFail()
    }

    /**
     * A refresh leaves the list holding one page, so page is set to 2 and the next load-more asks
     * for page 2. This callback also turns load-more back on.
     */
    override fun refreshSuccess(data: List<*>) {
        page = 2
        mAdapter.setNewData(data as List<FeedBackBean>)
        mAdapter.setEnableLoadMore(true)
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
    }

    /**
     * On failure the list and page counter stay as they were; only the spinner stops and load-more
     * is turned back on.
     */
    override fun refreshError() {
        T.show(this, "刷新失败", 3)
        mAdapter.setEnableLoadMore(true)
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, FeedBackHistoryActivity::class.java))
        }
    }
}
