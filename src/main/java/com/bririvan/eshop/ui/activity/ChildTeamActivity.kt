/*
 * Shows one user's child team as a paged list. The caller passes a display name and an id through
 * start, and initViews reads them and asks the presenter for page mPage of that id. The presenter
 * answers through the view callbacks: the first page replaces the adapter data and load-more pages
 * are appended. Each page that arrives with rows advances mPage, so the next request asks for the
 * following page. The presenter is attached in initViews and detached in onDestroy.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.InviteRecordBean
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.mvp.InviteRecordContract
import com.bririvan.eshop.mvp.presenter.InviteRecordPresenter
import com.bririvan.eshop.ui.adapter.InviteRecordAdapter
import kotlinx.android.synthetic.main.activity_child_teammate.*

class ChildTeamActivity(): BaseActivity(), InviteRecordContract.InviteRecordView {
    // Lazily created on first use; initViews calls attachView before the first getList or loadmore
    // request goes out.
    private val mPresenter:InviteRecordPresenter by lazy { InviteRecordPresenter(this) }
    private lateinit var mAdapter:InviteRecordAdapter
    private var mId = ""
    // Next page to request. It starts at 1 and is bumped only after a page with rows arrives, so a
    // retry or a repeated load-more asks for the same page again.
    private var mPage = 1
    companion object {
        fun start(c:Context,name: String,id:String) {
            c.startActivity(Intent(c,ChildTeamActivity::class.java).putExtra("name",name).putExtra("id",id))
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_child_teammate
    }

    override fun initViews() {
        mPresenter.attachView(this)
        var name = intent.getStringExtra("name")
        // The title is built from the "name" extra, so a start call without it puts the string
        // "null" in front of the suffix.
        titlebar.setTitle(name + "的团队")
        mId = intent.getStringExtra("id")
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 1, resources.getColor(R.color.line_color)))
        mAdapter = InviteRecordAdapter()
        recyclerview.adapter = mAdapter
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { mPresenter.loadmore(mId,mPage) },recyclerview)
        mPresenter.getList(mId,mPage,false,false)
        // Retry reuses the current mPage; because mPage only grows on success, a failed first load
        // retries page 1.
        stateview.setOnRetryClickListener(StateView.OnRetryClickListener { mPresenter.getList(mId,mPage,false,false) })
    }

    override fun showLoading() {
        stateview.showLoading()
    }

    override fun <T : Any?> showContent(data: T) {
        // Unchecked cast, so any other type throws ClassCastException. An empty child_user leaves
        // mPage and the adapter untouched and shows the empty state.
        var records = data as InviteRecordBean
        if (records.child_user.isNotEmpty()){
            mAdapter.setNewData(records.child_user)
            mPage++
            stateview.showContent()
        }else{
            stateview.showEmpty()
        }
    }

    override fun showContents(data: List<*>) {

    }

    override fun showError() {
        stateview.showRetry()
    }

    override fun showEmpty() {
        stateview.showEmpty()
    }

    override fun refreshSuccess(data: List<*>) {

    }

    override fun refreshError() {

    }

    override fun refresh() {

    }

    override fun loadmoreComplete(data: List<*>) {
        // Appends rather than replaces. For example, after the first page mPage is 2; this adds
        // the page 2 rows and moves mPage to 3.
        mAdapter.addData(data as List<InviteRecordBean.ChildUserBean>)
        mAdapter.loadMoreComplete()
        mPage++
    }

    override fun loadmoreEnd() {
        mAdapter.loadMoreEnd()
    }

    override fun loadmoreFiled() {
        mAdapter.loadMoreFail()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
