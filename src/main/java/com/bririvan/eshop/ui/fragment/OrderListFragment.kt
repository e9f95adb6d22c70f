/*
 * Shows one tab of the user's orders, filtered by a status chosen from the tab index, in a paged
 * list with pull-to-refresh and load-more. The fragment is the view for OrderListPresenter: it
 * asks the presenter for pages or a refresh, and the presenter answers through the show, loadmore
 * and refresh methods, which update the adapter, the state view and the page counter mPage. Item
 * buttons either call MMApi directly or open other activities with fields of the tapped order. The
 * shared preference flag refresh_refund lets other screens ask for a reload when this fragment
 * resumes.
 */
package com.bririvan.eshop.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.bean.CreateOrderSuccessBean
import com.bririvan.eshop.core.bean.OrderListBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.OrderListContract
import com.bririvan.eshop.mvp.presenter.OrderListPresenter
import com.bririvan.eshop.ui.activity.OrderPayActivity
import com.bririvan.eshop.ui.activity.RefundActivity
import com.bririvan.eshop.ui.activity.RefundDetailsActivity
import com.bririvan.eshop.ui.activity.UserProtocalActivity
import com.bririvan.eshop.ui.adapter.OrderListAdapter
import kotlinx.android.synthetic.main.fragment_orderlist.*

class OrderListFragment() : BaseFragment(),OrderListContract.OrderListView {
    // Next page number to request; it starts at 1 and moves forward each time a page arrives, so
    // load-more asks for the following page.
    private var mPage : Int = 1
    private lateinit var mAdapter: OrderListAdapter
    // Built on first use, which happens in initViews, so mContext is read only once the view is
    // being set up.
    private val mPresenter by lazy {
        OrderListPresenter(mContext)
    }
    // Order status sent with every list request; it is filled once in initViews from the tab
    // index.
    private var status = ""
    // The tab index is set only through this constructor, into the arguments so a fragment the
    // system re-creates keeps it, and initViews needs it to pick the status.
    constructor(intype : Int) : this() {
        arguments = Bundle().apply { putInt("type", intype) }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }
    override fun initViews(rootView: View) {
        // Attached before any request below is made; onDestroy detaches it.
        mPresenter.attachView(this)
        // Maps the tab index to a status filter, e.g. type 2 gives "wait_send"; an index outside 0
        // to 4 leaves status unchanged.
        status = when(type){
            0->{
                "all"
            }
            1->{
                "wait_pay"
            }
            2->{
                "wait_send"
            }
            3->{
                "wait_take"
            }
            4->{
                "after_sell"
            }else->{
                status
            }
        }
        refresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        mAdapter = OrderListAdapter(mContext)
        recyclerview.layoutManager = LinearLayoutManager(mContext)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 20,mContext.resources.getColor(R.color.line_color)))
        recyclerview.adapter = mAdapter
        // Requests mPage with the load-more flag true, so results come back through
        // loadmoreComplete, loadmoreEnd or loadmoreFiled instead of replacing the list.
        mAdapter.setOnLoadMoreListener({
            mPresenter.getList(mPage,status,true)
        },recyclerview)
        refresh.setOnRefreshListener {
            // Goes through the presenter's refresh path, which ends in refreshSuccess or
            // refreshError.
            mPresenter.refresh(status)
        }
        stateview.setOnRetryClickListener {
            lazyLoad()
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.tohome->{
                    // Asks for confirmation first; only the positive button sends the order id to
                    // MMApi. On success the list is refreshed so the order shows its new state.
                    // The loading dialog opened in onStart is closed on both outcomes.
                    MaterialDialog.Builder(mContext)
                            .content("确认收货吗?")
                            .negativeText("取消")
                            .positiveText("确认")
                            .contentGravity(GravityEnum.CENTER)
                            .onPositive { dialog, which ->
                                MMApi.makesureOrder(mAdapter.data[position].order_id,object : RequestCallBack<String>(){
                                    override fun onStart() {
                                        LoadingDialogUtil.showLoadingDialog(mContext, "正在请求网络...")
                                    }

                                    override fun onSuccess(entity: String?, message: String) {
                                        T.show(mContext, "收货成功", 1)
                                        mPresenter.refresh(status)
                                        LoadingDialogUtil.closeLoading()
                                    }

                                    override fun onError(exception: Throwable) {
                                        T.show(mContext, "收货失败", 3)
                                        LoadingDialogUtil.closeLoading()
                                    }
                                })
                            }.show()
                }
                R.id.cancel->{
                    // Passes only the first goods entry, so this needs the order's goods list to
                    // be non-empty.
                    RefundActivity.start(mContext,mAdapter.data[position].goods_list[0],mAdapter.data[position].now_status)
                }
                R.id.pay->{
                    // Fetches payment info for an existing order. The pay screen opens only when
                    // the reply has a non-empty orders_id, and refresh_car is stored before it
                    // opens. Any other reply shows a failure toast.
                    MMApi.getRePayInfo(mAdapter.data[position].order_id,object : RequestCallBack<CreateOrderSuccessBean>() {
                        override fun onStart() {
                            LoadingDialogUtil.showLoadingDialog(mContext, "正在获取支付信息...")
                        }
                        override fun onSuccess(entity: CreateOrderSuccessBean?, message: String) {
                            if (entity != null && !entity.orders_id.isNullOrEmpty()){
                                SPUtils.getInstance().put("refresh_car",true)
                                OrderPayActivity.start(mContext,entity,1)
                                LoadingDialogUtil.closeLoading()

                            }else{
                                T.show(mContext,"获取支付信息失败,请重试",3)
                                LoadingDialogUtil.closeLoading()
                            }
                        }
                        override fun onError(exception: Throwable) {
                            handleThrowable(exception,mContext)
                            LoadingDialogUtil.closeLoading()
                        }
                    })
                }
                R.id.check_logistics->{
                    // A null or empty express_url means there is no tracking link, so a toast is
                    // shown instead of the web page.
                    if(mAdapter.data[position].express_url.isNullOrEmpty()){
                        T.show(mContext,"暂无物流信息",2)
                    }else {
                        UserProtocalActivity.start(mContext, mAdapter.data[position].express_url, "物流详情")
                    }
                }
                R.id.refund_details->{
                    RefundDetailsActivity.start(mContext,mAdapter.data[position].refund_id.toString())
                }
            }
        }
    }

    // Reads the index stored by the Int constructor; this throws if the fragment has no arguments.
    val type: Int get() = arguments!!.getInt("type")

    override fun onResume() {
        super.onResume()
        // Reloads once when another screen has set refresh_refund, then clears the flag so later
        // resumes do not reload again.
        if (SPUtils.getInstance().getBoolean("refresh_refund",false)){
            mPresenter.refresh(status)
            SPUtils.getInstance().put("refresh_refund",false)
        }
    }
    override fun getBundle(bundle: Bundle?){

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_orderlist
    }
    override fun lazyLoad() {
        // The first load and a retry both request the current mPage as a normal request, which is
        // answered through showContents.
        mPresenter.getList(mPage,status,false)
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

    // Moves the counter past the page just shown, e.g. from 1 to 2, so the next load-more asks for
    // page 2.
    override fun showContents(data: List<*>) {
        mPage++
        stateview.showContent()
        mAdapter.setNewData(data as List<OrderListBean>)
    }

    override fun loadmoreComplete(data: List<*>) {
        mAdapter.addData(data as Collection<OrderListBean>)
        mAdapter.loadMoreComplete()
        mPage++
    }

    override fun loadmoreEnd() {
        mAdapter.loadMoreEnd()
        // Advances the counter even though there are no more pages to load.
        mPage++
    }

    override fun loadmoreFiled() {
        // Leaves mPage unchanged, so a retried load-more asks for the same page again.
        mAdapter.loadMoreFail()
    }

    override fun refresh() {
        TODO("not implemented")
    }

    override fun refreshSuccess(data: List<*>) {
        refresh.isRefreshing = false
        // Clears the flag here as well, so any successful refresh counts as handling a pending
        // refund reload.
        SPUtils.getInstance().put("refresh_refund",false)
        mAdapter.setNewData(data as List<OrderListBean>)
        // A refresh reloads page 1, so the next load-more must ask for page 2, whatever mPage was
        // before.
        mPage = 2
    }

    override fun refreshError() {
        // Only stops the spinner; the list and mPage keep their values.
        refresh.isRefreshing = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initViews and ends the presenter's link to this view.
        mPresenter.detachView()
    }
}
