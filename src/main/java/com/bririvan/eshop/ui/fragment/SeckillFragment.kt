/*
 * Shows a paged list of flash-sale goods for one session type. lazyLoad asks the presenter for a
 * pid for that type. getPidSuccess stores the pid, requests the first page and passes countdown
 * and booking state to the host SeckillActivity. Pages arrive through showContents,
 * loadmoreComplete and refreshSuccess, which set mPage. Tapping an item child opens an attribute
 * dialog, and committing it requests pre-order data and opens order confirmation.
 */
package com.bririvan.eshop.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.bean.SeckillBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.SeckillContract
import com.bririvan.eshop.mvp.presenter.SeckillPresenter
import com.bririvan.eshop.ui.activity.NewLoginActivity
import com.bririvan.eshop.ui.activity.OrderConfirmActivity
import com.bririvan.eshop.ui.activity.SeckillActivity
import com.bririvan.eshop.ui.adapter.SeckillAdapter
import com.bririvan.eshop.ui.widget.SeckillAttrDialog
import kotlinx.android.synthetic.main.fragment_seckill.*

class SeckillFragment() : BaseFragment(),SeckillContract.SeckillListView {

    // The session type is kept in the arguments, so a fragment the system re-creates keeps it.
    constructor(type:String) : this() {
        arguments = Bundle().apply { putString("type", type) }
    }
    // Reading type needs the arguments set by the type constructor; without them the non-null
    // assertions throw.
    private val type: String get() = arguments!!.getString("type")!!

    override fun getLayoutRes(): Int {
        return R.layout.fragment_seckill
    }

    override fun getBundle(bundle: Bundle?) {
    }

    private val mPresenter:SeckillPresenter by lazy {
        SeckillPresenter(mContext)
    }
    // Number of the next page to request: each delivered page moves it on by one, and a refresh
    // sets it to 2.
    private var mPage = 1
    private lateinit var mAdapter:SeckillAdapter
    // Stays empty until getPidSuccess stores the session pid that list, load-more and pre-order
    // requests send.
    private var mPid = ""
    override fun initViews(rootView: View) {
        mPresenter.attachView(this)
        recyclerview.layoutManager = LinearLayoutManager(mContext)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 1, resources.getColor(R.color.line_color)))
        mAdapter = SeckillAdapter(mContext, type)
        refresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        recyclerview.adapter = mAdapter
        // Load-more asks for page mPage with the current pid; the result comes back through
        // loadmoreComplete, loadmoreEnd or loadmoreFiled.
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            mPresenter.loadmore(mPage,mPid)
        },recyclerview)
        refresh.setOnRefreshListener {
            mPresenter.refresh(mPid)
        }
        // Logged-in users get the dialog with the tapped row's child goods and picture; others see
        // a prompt and are sent to the login screen.
        mAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            if(SPUtils.getInstance().getBoolean("user_login")){
                mDialog.show(position,mAdapter.data[position].childGoodsList,mAdapter.data[position].goods_pic)
            }else{
                T.show(mContext,"请先登录",2)
                NewLoginActivity.start(mContext)
            }
        })
    }

    // Created on the first tap and then reused; committing asks for pre-order data for the chosen
    // id under the session pid.
    private val mDialog:SeckillAttrDialog by lazy {
        SeckillAttrDialog(mContext).apply {
            mCommitListener = { position, id, num ->
                MMApi.getPreOrderActivitygoodsForDetail(id,mPid,object : RequestCallBack<PreOrderBean>(){
                    override fun onStart() {
                        LoadingDialogUtil.showLoadingDialog(mContext,"正在生产订单信息...")
                    }

                    override fun onSuccess(entity: PreOrderBean?, message: String) {
                        LoadingDialogUtil.closeLoading()
                        OrderConfirmActivity.start(mContext,entity!!,mPid,false)
                    }

                    override fun onError(exception: Throwable) {
                        // The loading dialog is closed on both success and error, so it never
                        // stays on screen after the request ends.
                        exception.handleThrowable(mContext)
                        LoadingDialogUtil.closeLoading()
                    }

                })
            }
        }
    }

    override fun showLoading() {
        stateview.showLoading()
    }

    fun getPid():String{
        return mPid
    }
    // Runs before any list request, so mPid is set before page 1 is fetched; the casts need the
    // host to be a SeckillActivity.
    override fun getPidSuccess(pid: String,isbook:Boolean,time:Long,flag:Boolean) {
        mPid = pid
        mPresenter.getList(mPage,mPid,false,false)
        (activity as SeckillActivity).setCountdown(time,flag)
        (activity as SeckillActivity).setBook(isbook)
    }

    // Without a pid no list can load, so retry asks for the pid again rather than the list.
    override fun getPidFailed() {
        stateview.showRetry()
        stateview.setOnRetryClickListener {
            mPresenter.getPid(type)
        }
    }

    override fun <T:Any?> showContent(data: T) {
        TODO("not implemented")
    }

    // Retry requests the same mPage that failed, since mPage only advances on success.
    override fun showError() {
        stateview.showRetry()
        stateview.setOnRetryClickListener {
            mPresenter.getList(mPage,mPid,false,false)
        }
    }

    override fun showEmpty() {
        stateview?.showEmpty()
    }

    // First load: mPage goes from 1 to 2, so the first load-more asks for page 2.
    override fun showContents(data: List<*>) {
        mAdapter.setNewData(data as List<SeckillBean.ListBean>)
        stateview.showContent()
        mPage++
    }

    override fun loadmoreComplete(data: List<*>) {
        mAdapter.addData(data as List<SeckillBean.ListBean>)
        mAdapter.loadMoreComplete()
        mPage++
    }

    override fun loadmoreEnd() {
        mAdapter.loadMoreEnd()
    }

    override fun loadmoreFiled() {
        mAdapter.loadMoreFail()
    }

    // Refresh reloads page 1, so the next load-more asks for page 2 however far the list had
    // scrolled.
    override fun refreshSuccess(data: List<*>) {
        refresh.isRefreshing = false
        mAdapter.setNewData(data as List<SeckillBean.ListBean>)
        mPage = 2
    }

    override fun refreshError() {
        refresh.isRefreshing = false
        stateview.showRetry()
    }

    // Requesting the pid starts the whole chain that ends in the first page being shown.
    override fun lazyLoad() {
        mPresenter.getPid(type)
    }

    override fun refresh() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached here so presenter callbacks stop reaching the views once they are gone;
        // initViews attaches again when the views are created anew.
        mPresenter.detachView()
    }
}
