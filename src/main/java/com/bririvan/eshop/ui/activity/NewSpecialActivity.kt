/*
 * Shows a two-column product grid for the listing named by the "id", "type" and "title" intent
 * extras, with sort tabs, pull-to-refresh, paged load-more and a loading, empty or retry state
 * view. The type string picks the presenter call for every fetch: "2" goes to getBrand, "1" to
 * getList, and anything else to getThridList. Each fetch sends the page, the id, a refresh flag, a
 * load-more flag and the selected tab index as a string. The presenter answers through the view
 * callbacks below, which fill the adapter, move mPage forward and turn the tabs back on.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.TabHelper
import com.bririvan.eshop.TabSelectedInterface
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.tools.AdaptScreenUtils
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.ui.TitleBar
import com.bririvan.eshop.mvp.NewSpecialContract
import com.bririvan.eshop.mvp.presenter.NewSpecialPresenter
import com.bririvan.eshop.ui.adapter.NewSpecialAdapter
import kotlinx.android.synthetic.main.activity_newspecial.*

class NewSpecialActivity : BaseActivity(),NewSpecialContract.NewSpecialNew {

    override fun refresh() {
    }

    override fun refreshError() {
    }

    // Appends the next page and bumps mPage so the following scroll asks for the page after it;
    // the unchecked cast needs every element to be a SpeciaBean.DataBean.
    override fun loadmoreComplete(data: List<*>) {
        mAdapter.addData(data as MutableList<SpeciaBean.DataBean>)
        mPage++
        mAdapter.loadMoreComplete()
    }





    // position is the adapter index sent to mPresenter.add from the child-click listener, so only
    // that row is marked as added and redrawn.
    override fun addSuccess(s: String, position: Int) {
        T.show(this,s, 1)
        val dataBean = mAdapter.data[position]
        dataBean.ismygoods = 1
        mAdapter.notifyItemChanged(position)
    }
    /**
     * 上次选择的 切换到的当前的位置
     */
    private var mOnSelected = 1
    override fun getLayoutId(): Int
        = R.layout.activity_newspecial

    companion object {

        /**
         * Puts in the three extras that initViews reads into its lateinit fields, so callers
         * should supply all three.
         */
        fun start(c: Context, id: String,title: String,type: String) {
            c.startActivity(Intent(c, NewSpecialActivity::class.java).putExtra("id",id).putExtra("title", title).putExtra("type", type))
        }
    }

    // Created on first access; initViews attaches the view before any request goes out.
    val  mPresenter: NewSpecialPresenter by lazy { NewSpecialPresenter(this) }

    /**
     * 专场 一级
     * 或者 专场二级
     */
    private lateinit var mType: String
    /**
     * 一级 id 或者 barand id
     */
    private lateinit var mId: String
    private lateinit var mAdapter: NewSpecialAdapter

    override fun <T> showContent(data: T) {
    }

    private lateinit var mTabHelper: TabHelper
    // Page number of the next request: 1 before the first load, 2 after it.
    private var mPage = 1;
    private  lateinit var mTitle: String
    // The extras must be read and the view attached first, because TabHelper and every request
    // below use mType, mId and the attached presenter.
    override fun initViews() {
        mId =   intent.getStringExtra("id")
        mType =   intent.getStringExtra("type")
        mTitle =   intent.getStringExtra("title")
        mPresenter.attachView(this)
        mTabHelper = TabHelper(this, tab_layout, mPresenter)

        // Four tabs, with only the price tab showing an arrow icon; the callback stores the chosen
        // tab in mOnSelected, which each later request sends as its sort value.
        tab_layout.addTab(tab_layout.newTab().setCustomView(mTabHelper.createCustomTab("综合", -1)))
        tab_layout.addTab(tab_layout.newTab().setCustomView(mTabHelper.createCustomTab("销量", -1)))
        tab_layout.addTab(tab_layout.newTab().setCustomView(mTabHelper.createCustomTab("新品", -1)))
        tab_layout.addTab(tab_layout.newTab().setCustomView(mTabHelper.createCustomTab("价格", R.drawable.tab_arrow_defult)))
        mTabHelper.tabSwitchHelper(mType,mId,object : TabSelectedInterface{
            override fun onSelectedTab(position: Int) {
                mOnSelected = position
            }
        })


        refresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
       titlebar .setTitle(mTitle)
        recyclerview.layoutManager = GridLayoutManager(this, 2)


        RecyclerViewDivider
                .with(this)
                .color(Color.parseColor("#f8f8f8"))
                .size(AdaptScreenUtils.pt2Px(10f))
                .hideLastDivider()
                .build().addTo(recyclerview)

        mAdapter = NewSpecialAdapter()

        // Runs the same type branch as the first load but with the load-more flag true and the
        // current mPage.
        mAdapter.setOnLoadMoreListener({
            when(mType){
                "2" ->{mPresenter.getBrand(mPage, mId, false, true,mOnSelected.toString())}
                "1" ->{mPresenter.getList(mPage, mId, false, true,mOnSelected.toString())}
                else ->{mPresenter.getThridList(mPage, mId, false, true,mOnSelected.toString())}
            }
        },recyclerview)

        recyclerview.adapter = mAdapter
        titlebar.setOnRightClickListener(object : TitleBar.OnRightClickListener {
            override fun onClick(view: View) {
                SearchActivity.start(this@NewSpecialActivity )
            }

        })
        // First load: page 1, with neither the refresh flag nor the load-more flag set.
        when(mType){
            "2" ->{mPresenter.getBrand(mPage, mId, false, false,mOnSelected.toString())}
            "1" ->{mPresenter.getList(mPage, mId, false, false,mOnSelected.toString())}
            else ->{mPresenter.getThridList(mPage, mId, false, false,mOnSelected.toString())}
        }
        status.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                // A retry reloads from page 1 with the same tab and listing.
                mPage = 1;
                when(mType){
                    "2" ->{mPresenter.getBrand(mPage, mId, false, false,mOnSelected.toString())}
                    "1" ->{mPresenter.getList(mPage, mId, false, false,mOnSelected.toString())}
                    else ->{mPresenter.getThridList(mPage, mId, false, false,mOnSelected.toString())}
                }
            }

        })
        refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Tabs stay disabled until refreshSuccess turns them back on, so a tab switch
                // cannot overlap a pull-to-refresh.
                mPage = 1;
                mTabHelper.enableTabs(false)
                when(mType){
                    "2" ->{mPresenter.getBrand(mPage, mId, true, false,mOnSelected.toString())}
                    "1" ->{mPresenter.getList(mPage, mId, true, false,mOnSelected.toString())}
                    else ->{mPresenter.getThridList(mPage, mId, true, false,mOnSelected.toString())}
                }
            }


        })
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            if (SPUtils.getInstance().getBoolean("user_login")) {

                // Logged-in users need a level above 2 to add goods: level 3 calls add with the
                // row index, while level 2 shows the upgrade dialog.
                var loginBean : LoginBean = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
                if (loginBean.getLevel().toInt()  > 2){
                    mPresenter.add((mAdapter.getData().get(i) as SpeciaBean.DataBean).id,i)
                }else{
                    MaterialDialog.Builder(this)
                            .content("需要升级店员会员才能开启店铺功能")
                            .positiveText("去升级")
                            .onPositive { dialog, which -> GiftBagActivity.start( this) }
                            .negativeText("取消").show()
                }

            } else {
                // Users who are not logged in get a prompt and are sent to the login screen
                // instead.
                T.show(this, "请先登录", 2)
                NewLoginActivity.start(this)
            }

        }
        mAdapter.setOnItemClickListener { adapter, view, i ->
            GoodsDetailsActivity.start(this,(mAdapter.data[i] as SpeciaBean.DataBean).auto_id)
        }
    }

    override fun loadmoreEnd() {
        // The listing has no more pages, so the adapter stops asking for more.
        mAdapter.loadMoreEnd(true)
    }

    override fun loadmoreFiled() {
       mAdapter.loadMoreFail()

    }

    override fun refreshSuccess(data: List<*>) {

        // Replaces the list after a pull-to-refresh, stops the spinner and moves mPage from 1 to
        // 2.
        mAdapter.setNewData(data as MutableList<SpeciaBean.DataBean>)
        if (refresh.isRefreshing) {
            refresh.isRefreshing = false
        }
        mPage++
        mTabHelper.enableTabs(true)
    }

    // Tabs are disabled while a load runs; each end state (error, empty, content) turns them back
    // on.
    override fun showLoading() {
        status.showLoading()
        mTabHelper.enableTabs(false)
    }
    override fun showError() {
        status.showRetry()
        mTabHelper.enableTabs(true)
    }

    override fun showEmpty() {
        status.showEmpty()
        mTabHelper.enableTabs(true)
    }


    // Loads a fresh first page, for example after a tab switch, so mPage is set straight to 2 and
    // the list scrolls back to its top before the content view is shown.
    override fun showContents(data: List<*>) {
        showError()
        mAdapter.setNewData(data as MutableList<SpeciaBean.DataBean>)
        mPage = 2
        recyclerview.scrollToPosition(0)
        status.showContent()
        mTabHelper.enableTabs(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view so presenter results that arrive after the screen is gone are not
        // delivered to it.
        mPresenter.detachView()
    }
}
