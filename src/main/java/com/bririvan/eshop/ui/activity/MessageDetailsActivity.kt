/*
 * Lists the messages of one type in a paged list with pull-to-refresh, where MessageListPresenter
 * does the loading and calls back through the MessageListView methods. The "type" extra picks the
 * title and goes with every presenter call, and the page counter decides which page load more asks
 * for. First-load and load-more results arrive in showContents and loadmoreComplete. Swipe and the
 * retry button both call refresh and land in refreshSuccess or refreshError.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.MessageDetailsBean
import com.bririvan.eshop.core.ui.TitleBar
import com.bririvan.eshop.mvp.MessageListContract
import com.bririvan.eshop.mvp.presenter.MessageListPresenter
import com.bririvan.eshop.ui.adapter.MessageDetailsAdapter
import com.bririvan.eshop.ui.widget.SwipeRefreshLayout

class MessageDetailsActivity : BaseActivity(), MessageListContract.MessageListView {
    override fun showLoading() {
        findViewById<StateView>(R.id.stateview).showLoading()
    }

    override fun <T> showContent(data: T) {
        TODO("not implemented")
    }

    override fun showError() {
        findViewById<StateView>(R.id.stateview).showRetry()
    }

    override fun showEmpty() {
        findViewById<StateView>(R.id.stateview).showEmpty()
    }

    /**
     * The presenter must deliver MessageDetailsBean items for this cast. After the first load,
     * page moves from 1 to 2.
     */
    override fun showContents(data: List<*>) {
        mAdapter.setNewData(data as List<MessageDetailsBean>)
        findViewById<StateView>(R.id.stateview).showContent()
        page++
    }

    override fun loadmoreComplete(data: List<*>) {
        mAdapter.addData(data as Collection<MessageDetailsBean>)
        mAdapter.loadMoreComplete()
        // Each appended page bumps the counter, so with page at 2 a successful load more leaves 3
        // for the next request.
        page++
    }

    /**
     * End and failure only change the adapter footer and leave page alone, so a retried load more
     * asks for the same page again.
     */
    override fun loadmoreEnd() {
        mAdapter.loadMoreEnd()
    }

    override fun loadmoreFiled() {
        mAdapter.loadMoreFail()
    }

    override fun refresh() {
        TODO("not implemented")
    }

    override fun refreshSuccess(data: List<*>) {
        mAdapter.setNewData(data as List<MessageDetailsBean>)
        findViewById<StateView>(R.id.stateview).showContent()
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        // Refresh replaces the whole list, so the next load more must ask for page 2 whatever page
        // had been reached.
        page = 2
    }

    override fun refreshError() {
        // A failed refresh only stops the spinner; the old list and state view stay as they were.
        findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
    }


    companion object {
        fun start(c: Context, type: String) {
            c.startActivity(Intent(c, MessageDetailsActivity::class.java).putExtra("type", type))
        }

    }

    private var page = 1

    private lateinit var mAdapter: MessageDetailsAdapter
    private lateinit var mType: String

    private val mPresenter: MessageListPresenter by lazy { MessageListPresenter(this) }

    override fun getLayoutId(): Int {
        return R.layout.activity_messagedetails
    }

    override fun initViews() {
        mPresenter.attachView(this)
        mType = intent.getStringExtra("type")
        // Only types "1", "2" and "3" set a title; any other value keeps the title from the
        // layout.
        when (mType) {
            "1" -> findViewById<TitleBar>(R.id.titlebar).setTitle("促销通知")
            "2" -> findViewById<TitleBar>(R.id.titlebar).setTitle("订单通知")
            "3" -> findViewById<TitleBar>(R.id.titlebar).setTitle("美库通知")
        }

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        mAdapter = MessageDetailsAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

        findViewById<StateView>(R.id.stateview).setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
               mPresenter.refresh(mType)
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { mPresenter.refresh(mType) }
        findViewById<SwipeRefreshLayout>(R.id.refresh).setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        // Load more sends the current page, and the counter moves only in the success callbacks.
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { mPresenter.loadMore(mType, page) }, findViewById<RecyclerView>(R.id.recyclerview))
        mPresenter.getList(mType, page)

    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
