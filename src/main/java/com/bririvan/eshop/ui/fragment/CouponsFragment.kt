/*
 * Shows a paged list of coupons of one type, with a StateView covering the loading, empty and
 * retry states. CouponsPresenter fetches each page and reports back through the CouponsListView
 * callbacks: showContents fills the list for the first page, and the loadmore callbacks append
 * further pages or stop paging. mPage holds the next page to ask for and moves forward only after
 * a page has been delivered. initViews attaches the presenter before lazyLoad makes any request,
 * and onDestroy detaches it.
 */
package com.bririvan.eshop.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.bean.CouponsListBean
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.mvp.CouponsListContract
import com.bririvan.eshop.mvp.presenter.CouponsPresenter
import com.bririvan.eshop.ui.adapter.CouponsListAdapter
import kotlinx.android.synthetic.main.fragment_coupons.*

class CouponsFragment() : BaseFragment(),CouponsListContract.CouponsListView{

    private lateinit var mAdapter: CouponsListAdapter
    // type is fixed at construction, kept in the arguments so a fragment the system re-creates
    // keeps it, and passed with every request, so one fragment instance shows one coupon category.
    val type: Int get() = arguments!!.getInt("type")
    // Next page to request. For example, the first load asks for page 1 and mPage becomes 2, so
    // the next load-more asks for page 2; a retry resets it to 1.
    private var mPage = 1
    private val mPresenter: CouponsPresenter by lazy { CouponsPresenter(mContext) }

    // Stores type in the arguments Bundle, where the type getter reads it back.
    constructor(type:Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    override fun getBundle(bundle: Bundle) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_coupons
    }

    override fun initViews(rootView: View) {

        // Attached before any request so that presenter callbacks have a view to reach.
        mPresenter.attachView(this)

        mAdapter = CouponsListAdapter()

        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 20,
                resources.getColor(R.color.white)))
        with(recyclerview) {
            layoutManager =  LinearLayoutManager(mContext)
            addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 5,0))
            adapter = mAdapter
        }
        with(stateview){
            setOnRetryClickListener(object :StateView.OnRetryClickListener{
                override fun onRetryClick() {
                    // Restarting from page 1 makes the reload go through showContents, which
                    // replaces the list instead of appending to it.
                    mPage = 1
                    lazyLoad()
                }
            })
        }

        with(mAdapter){
            setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    // The fragment's type is named explicitly because the with block makes the
                    // adapter the implicit receiver.
                    mPresenter.loadMore(this@CouponsFragment.type,mPage)
                }
            }, recyclerview)
        }
    }

    override fun lazyLoad() {
        mPresenter.getList(type,mPage)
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

    override fun showContents(data: List<*>) {
        stateview.showContent()
        // Replaces the whole list with the first page, then moves mPage past it.
        mAdapter.setNewData(data as List<CouponsListBean>)
        mPage++
    }

    override fun loadmoreComplete(data: List<*>) {
        mAdapter.addData( data  as List<CouponsListBean>)
        // Marks this load-more as finished so that scrolling to the end can trigger the next page.
        mAdapter.loadMoreComplete()
        mPage++
    }

    override fun loadmoreEnd() {
        // Tells the adapter there are no more pages; mPage is left as it is.
        mAdapter.loadMoreEnd()
    }

    override fun loadmoreFiled() {
        // mPage is not advanced here, so the next load-more asks for the same page again.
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

    override fun onDestroy() {
        // Detached before super.onDestroy so that late presenter callbacks no longer reach this
        // view.
        mPresenter.detachView()
        super.onDestroy()
    }
}
