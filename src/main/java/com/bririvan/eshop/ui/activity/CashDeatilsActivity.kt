/*
 * Lists cash detail records as the view side of CashDetailsContract, while CashDetailsPresenter
 * loads them and calls back into the show and loadmore methods. The presenter is attached in the
 * constructor and detached in onDestroy. initViews sets up the list and issues the first request,
 * and retry repeats it; later batches are appended through loadmoreComplete and the adapter's
 * load-more state.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.CashDetailsBean
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.mvp.CashDetailsContract
import com.bririvan.eshop.mvp.presenter.CashDetailsPresenter
import com.bririvan.eshop.ui.adapter.CashDetailsAdapter
import kotlinx.android.synthetic.main.activity_cashdetails.*

class CashDeatilsActivity : BaseActivity(), CashDetailsContract.CashDetailsView {

    // Created lazily, but first accessed in the init block below, so the presenter exists as soon
    // as the activity is constructed.
    private val mPresenter by lazy { CashDetailsPresenter(this) }
    init {
        mPresenter.attachView(this)
    }
    private lateinit var mAdapter: CashDetailsAdapter

    override fun getLayoutId(): Int = R.layout.activity_cashdetails

    override fun initViews() {
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 10, resources.getColor(R.color.line_color)))
        mAdapter = CashDetailsAdapter()
        recyclerview.adapter = mAdapter
        // Uses the same arguments as the retry handler, so a retry restarts from this initial
        // request.
        mPresenter.request(1, false)
        stateview.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                mPresenter.request(1, false)
            }
        })
    }


    override fun showLoading() {
        stateview.showLoading()
    }

    override fun <T> showContent(data: T) {
        TODO("not implemented")
    }

    override fun showError() {
        stateview.showRetry()
    }

    override fun showEmpty() {
        stateview.showEmpty()
    }

    // Replaces the adapter's data with the new list, cast unchecked to CashDetailsBean.
    override fun showContents(data: List<*>) {
        stateview.showContent()
        mAdapter.setNewData(data as MutableList<CashDetailsBean>?)
    }

    // Appends the next batch, then marks load-more complete on the adapter.
    override fun loadmoreComplete(data: List<*>) {
        mAdapter.addData(data as Collection<CashDetailsBean>)
        mAdapter.loadMoreComplete()
    }

    // Called when no more data remains, so the adapter stops offering load-more.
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
        TODO("not implemented")
    }

    override fun refreshError() {
        TODO("not implemented")
    }

    // Detaches the view that was attached in init, pairing the two calls.
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {
        fun start(c: Context) {
            val intent = Intent(c, CashDeatilsActivity::class.java)
            c.startActivity(intent)
        }
    }
}
