/*
 * Shows the home screen: a banner carousel above a paged list of goods groups, filled first from a
 * disk cache and then from HomePresenter. The presenter is attached in initViews and calls back
 * through the HomeView methods (showContents, refreshSuccess, loadmoreComplete, showError and
 * others). Each full page is split into one type1 item, up to eight type2 items and the remaining
 * body rows before it goes to MainAdapter. mPage is shared paging state: it is passed to request
 * and loadMore, raised after each successful page, set to 2 after a refresh and reset to 1 on
 * errors. Most taps check the "user_login" preference and open NewLoginActivity when it is false.
 */
package com.bririvan.eshop.ui.fragment

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.bean.BannerBean
import com.bririvan.eshop.core.bean.HomeGoodsBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.ALog
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.GlideImageLoader
import com.bririvan.eshop.core.tools.RegexUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.BaseView
import com.bririvan.eshop.mvp.HomeDataContract
import com.bririvan.eshop.mvp.presenter.HomePresenter
import com.bririvan.eshop.ui.activity.AdWebView
import com.bririvan.eshop.ui.activity.FiveOneActivity
import com.bririvan.eshop.ui.activity.ForwordAvtivity
import com.bririvan.eshop.ui.activity.GiftBagActivity
import com.bririvan.eshop.ui.activity.GoodsDetailsActivity
import com.bririvan.eshop.ui.activity.NewLoginActivity
import com.bririvan.eshop.ui.activity.NewSpecialActivity
import com.bririvan.eshop.ui.activity.SeckillActivity
import com.bririvan.eshop.ui.adapter.MainAdapter
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(),HomeDataContract.HomeView {
    // Banner auto-play runs only between onStart and onStop.
    override fun onStart() {
        super.onStart()
        view?.findViewById<Banner>(R.id.banner)?.startAutoPlay()
    }
    override fun onStop() {
        super.onStop()
        view?.findViewById<Banner>(R.id.banner)?.stopAutoPlay()
    }
    override fun lazyLoad() {
    }

    override fun refresh() {

    }
    override fun getBundle(bundle: Bundle?) {
    }


    // The fragment is created with an empty Bundle as its arguments.
    companion object {
        fun newInstance() = HomeFragment().apply {
            arguments = Bundle()
        }
    }


    // bannerList is given to the banner only as its starting image list; updateBanner builds its
    // own local list and does not fill this one.
    private val bannerList = mutableListOf<String>()
    // homeList backs the adapter and holds the two header placeholders plus the body rows;
    // type1List and type2List hold index 0 and indices 1 to 8 of the latest full page.
    private val homeList = mutableListOf<HomeGoodsBean.DataBean>()
    private val type2List = mutableListOf<HomeGoodsBean.DataBean>()
    private val type1List = mutableListOf<HomeGoodsBean.DataBean>()
    // This is set only from the "home_cache" disk entry. While it is non-null, showError and
    // showEmpty keep the cached rows visible instead of switching the state view.
    private var mCacheBean: HomeGoodsBean? = null
    private lateinit var mPresenter: HomePresenter
    private lateinit var mAdapter: MainAdapter
    // Next page number to request; it starts at 1.
    private var mPage:Int = 1

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && isViewPrepare()) {
        } else if (!isVisibleToUser && isViewPrepare()) {
        }
        // When the fragment becomes visible and the "need_refresh_home" flag is set, this shows
        // the spinner, asks for a refresh and clears the flag, so one set flag gives one refresh.
        if(isVisibleToUser && SPUtils.getInstance().getBoolean("need_refresh_home") && refresh != null){
                    refresh?.isRefreshing = true
                    mPresenter?.refresh()
            SPUtils.getInstance().put("need_refresh_home",false)
        }
    }

    override fun getLayoutRes() = R.layout.fragment_home

    override fun initViews(rootView: View) {
        // The presenter is attached before any request below, because every result comes back
        // through this fragment's HomeView methods.
        mPresenter = HomePresenter(mContext!!)
        mPresenter?.attachView(this)
        refresh?.setProgressViewOffset(true,-20,100)
        banner?.setImageLoader(GlideImageLoader())
        banner?.setImages(bannerList)
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banner?.setIndicatorGravity(BannerConfig.CENTER)
        recyclerview?.layoutManager = LinearLayoutManager(mContext)
        mAdapter = MainAdapter(mContext!!, homeList)
        recyclerview?.adapter = mAdapter
        (recyclerview?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The cached HomeGoodsBean lets rows appear before the network answers; a null result
        // skips straight to the banner cache.
        mCacheBean = CacheDiskUtils.getInstance().getSerializable("home_cache") as HomeGoodsBean?

        try {
            if (mCacheBean != null) {

                // Example: a cached list of 12 items puts item 0 in type1List, items 1 to 8 in
                // type2List and items 9 to 11 in homeList. After the placeholders are added,
                // homeList has 5 rows, and the old item 9 at index 2 becomes type 3.
                mCacheBean!!.data.forEachIndexed { index, dataBean ->
                    if (index == 0) {
                        type1List.add(dataBean)
                    } else if (index in (1..8)) {
                        type2List.add(dataBean)
                    } else {
                        homeList.add(dataBean)
                    }
                }
                mAdapter?.type1Data = type1List
                mAdapter?.type2Data = type2List
                // Two placeholder rows go at positions 0 and 1 so the adapter can draw the type1
                // and type2 headers. The first real body row then sits at index 2 and is tagged as
                // type 3. With fewer than 10 items there is no body row, and only the headers show.
                homeList.add(0, HomeGoodsBean.DataBean().apply { itemType = 1 })
                homeList.add(1, HomeGoodsBean.DataBean().apply { itemType = 2 })
                homeList.getOrNull(2)?.itemType = 3

                mAdapter?.setNewData(homeList)
                stateview?.showContent()

            }
            // The banner cache is read even when the home cache is missing; a null or empty list
            // leaves the banner as it is.
            var localBanner = CacheDiskUtils.getInstance().getSerializable("banner_cache") as ArrayList<BannerBean>?
            localBanner?.let {
                if(it.isNotEmpty()){
                    updateBanner(it)
                }
            }

        } catch (e: Exception) {
            // Any exception while reading or splitting the caches shows the retry view and sets
            // paging back to 1; the listeners and network requests below are still set up.
            stateview?.showRetry()
            mPage = 1

        }


        // Pull-to-refresh is enabled only while the app bar is fully expanded. At offset 0 it is
        // enabled, and any negative offset from scrolling up disables it.
        appbarlayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            refresh?.isEnabled = verticalOffset >= 0
        })

        // A pull reloads both the banner and the list; needIntercept(true) is set here and cleared
        // again in refreshSuccess or refreshError.
        refresh?.setOnRefreshListener {
            root_layout.needIntercept(true)
            mPresenter?.getBanner()
            mPresenter?.refresh()
        }

        // Positions 0 and 1 are the header placeholders. Only positions above 2 open a group here,
        // so a tap on the first body row at position 2 does nothing.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if(position > 2){
                if(SPUtils.getInstance().getBoolean("user_login")){
                    var groupName: String =  (mAdapter.data[position] as HomeGoodsBean.DataBean).group_name
                    NewSpecialActivity.start(mContext!!, (mAdapter.data[position] as HomeGoodsBean.DataBean).auto_id, groupName, "1")
                }else{
                    NewLoginActivity.start(mContext!!)
                }


            }
        }
        // Every branch checks login first. layout_3 opens the single type1 item and needs
        // type1Data to hold at least one element. join_spot and batch_forward read the row at the
        // clicked position. activity_img and join_spot pass an extra 1 to NewLoginActivity.start.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.layout_1 -> {
                    if(SPUtils.getInstance().getBoolean("user_login")){
                        SeckillActivity.start(mContext!!)
                    }else{
                        T.show(mContext!!,"请先登录",2)
                        NewLoginActivity.start(mContext!!)
                    }

                }
                R.id.layout_2 -> {
                    if(SPUtils.getInstance().getBoolean("user_login")){
                        GiftBagActivity.start(mContext!!)
                    }else{
                        T.show(mContext!!,"请先登录",2)
                        NewLoginActivity.start(mContext!!)
                    }


                }
                R.id.layout_3 -> {
                    if(SPUtils.getInstance().getBoolean("user_login")){
                        var groupName: String = mAdapter.type1Data!![0].group_name
                        NewSpecialActivity.start(mContext!!, mAdapter.type1Data!![0].auto_id, groupName, "1")
                    }else{
                        T.show(mContext!!,"请先登录",2)
                        NewLoginActivity.start(mContext!!)
                    }
                }
                R.id.activity_img -> {
                    if(SPUtils.getInstance().getBoolean("user_login")){
                        FiveOneActivity.start(mContext!!)
                    }else{
                        T.show(mContext!!,"请先登录",2)
                        NewLoginActivity.start(mContext!!,1)
                    }


                }
                R.id.join_spot -> {
                    if(SPUtils.getInstance().getBoolean("user_login")){
                        var groupName: String =  (mAdapter.data[position] as HomeGoodsBean.DataBean).group_name
                        NewSpecialActivity.start(mContext!!, (mAdapter.data[position] as HomeGoodsBean.DataBean).auto_id, groupName, "1")
                    }else{
                        T.show(mContext!!,"请先登录",2)
                        NewLoginActivity.start(mContext!!,1)
                    }
                }
                R.id.batch_forward -> {
                    if(SPUtils.getInstance().getBoolean("user_login")){
                        ForwordAvtivity.start(mContext!!, (mAdapter.data[position] as HomeGoodsBean.DataBean).auto_id)

                    }else{
                        T.show(mContext!!,"请先登录",2)
                        NewLoginActivity.start(mContext!!)
                    }



                }
            }
        }

        // The first network load runs even when cached rows are shown, and its result replaces
        // them through showContents.
        mPresenter?.getBanner()
        mPresenter?.request(mPage)

        // Retry repeats the same two requests with the current mPage, which the error paths have
        // set back to 1.
        stateview?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                mPresenter?.getBanner()
                mPresenter?.request(mPage)
            }
        })
        // Load-more asks for mPage; loadmoreComplete increments it after the rows are added.
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            mPresenter?.loadMore(mPage)

        }, recyclerview)
    }

    override fun <T> showContent(data: T) {
    }

    // Replaces the token in the cached "user_entity" LoginBean with the returned value, writes it
    // back and then calls MMApi.resetEntity. The cast requires that entry to exist.
    private fun updataToken() {
        MMApi.updateToken(object : RequestCallBack<String>() {
            override fun onSuccess(entity: String?, message: String) {


                var userEntity: LoginBean = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
                userEntity.token = entity
                CacheDiskUtils.getInstance().put("user_entity", userEntity)
                MMApi.resetEntity()

            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(mContext!!)
                ALog.e(exception.message.toString())
            }
        })
    }


    // Image URLs are taken from ad_pic in list order, so the banner's click position indexes
    // straight back into data.
    override fun updateBanner(data: List<BannerBean>) {
        var bannerList = mutableListOf<String>()
        data.forEach {
            bannerList.add(it.ad_pic)
        }
        banner?.update(bannerList)
        banner?.setOnBannerListener {
            if(SPUtils.getInstance().getBoolean("user_login")){
                when {
                    // Branch order matters: a valid URL always opens AdWebView first. Otherwise
                    // "2_" opens a group with the text after the first underscore as its id, "3"
                    // opens the gift bag, and "4_" opens goods details. For example, "4_123" opens
                    // goods "123". A link that matches none of these does nothing.
                    !data[it].ad_link.isNullOrEmpty() && RegexUtils.isURL(data[it].ad_link) -> {
                        AdWebView.start(mContext!!,data[it].ad_link)
                    }
                    data[it].ad_link.contains("2_") ->  NewSpecialActivity.start(mContext!!, data[it].ad_link.split("_")[1], data[it].ad_alt, "1")
                    data[it].ad_link == "3"  -> GiftBagActivity.start(mContext!!)
                    data[it].ad_link.contains("4_") ->  GoodsDetailsActivity.start(mContext!!, data[it].ad_link.split("_")[1])
                }
            }else{
                T.show(mContext!!,"请先登录",2)
                NewLoginActivity.start(mContext!!)
            }

        }
    }

    override fun showLoading() {
        stateview?.showLoading()
    }

    // Paging restarts at 1. The retry view appears only when no cache was loaded, and a running
    // refresh spinner is stopped.
    override fun showError() {
        mPage = 1
        if (mCacheBean == null) stateview?.showRetry()
        if (refresh!!.isRefreshing) refresh!!.isRefreshing = false
    }

    // The empty view replaces content only when no cached page was loaded; the spinner is stopped
    // either way.
    override fun showEmpty() {
        if (mCacheBean == null) stateview?.showEmpty()
        if (refresh!!.isRefreshing) refresh!!.isRefreshing = false
    }

    // This uses the same index split and header placeholders as the cache load above; with fewer
    // than 10 items there is no body row.
    override fun showContents(data: List<*>) {
        type2List?.clear()
        type1List?.clear()
        homeList?.clear()
        data.forEachIndexed { index, it ->
            var dataBean = it as HomeGoodsBean.DataBean
            if (index == 0) {
                type1List.add(dataBean)
            } else if (index in (1..8)) {
                type2List.add(dataBean)
            } else {
                homeList.add(dataBean)
            }
        }
        mAdapter?.type2Data = type2List
        mAdapter?.type1Data = type1List
        homeList.add(0, HomeGoodsBean.DataBean().apply { itemType = 1 })
        homeList.add(1, HomeGoodsBean.DataBean().apply { itemType = 2 })
        homeList.getOrNull(2)?.itemType = 3
        mAdapter?.setNewData(homeList)
        stateview.showContent()
        // After the first page is shown, mPage goes from 1 to 2 so the next loadMore asks for the
        // following page.
        mPage++

    }

    // Added rows go straight into the adapter's data, with no type1/type2 split and no header
    // placeholders.
    override fun loadmoreComplete(data: List<*>) {
        mAdapter?.addData(data as MutableCollection<HomeGoodsBean.DataBean>)
        mAdapter?.loadMoreComplete()
        mPage++
    }

    override fun loadmoreEnd() {
        mAdapter?.loadMoreEnd()
    }

    // A failed load-more is handled like the end of data: loadMoreEnd is called rather than a
    // failure state.
    override fun loadmoreFiled() {
        mAdapter.loadMoreEnd()
    }

    // The rows are rebuilt with the same index split and placeholders as showContents, and any
    // earlier rows are cleared first.
    override fun refreshSuccess(data: List<*>) {
        // This releases the interception turned on when the pull started.
        root_layout?.needIntercept(false)
        type2List?.clear()
        homeList?.clear()
        type1List?.clear()
        data.forEachIndexed { index, it ->
            var dataBean = it as HomeGoodsBean.DataBean
            if (index == 0) {
                type1List.add(dataBean)
            } else if (index in (1..8)) {
                type2List.add(dataBean)
            } else {
                homeList.add(dataBean)
            }
        }
        mAdapter?.type1Data = type1List
        mAdapter?.type2Data = type2List
        homeList.add(0, HomeGoodsBean.DataBean().apply { itemType = 1 })
        homeList.add(1, HomeGoodsBean.DataBean().apply { itemType = 2 })
        homeList.getOrNull(2)?.itemType = 3
        mAdapter?.setNewData(homeList)
        stateview?.showContent()

        refresh?.isRefreshing = false

        // mPage is set directly to 2 rather than incremented, so the next loadMore asks for page 2
        // whatever value it held before.
        mPage = 2
    }

    // Unlike showError, this shows the retry view even when cached rows are on screen. It then
    // releases interception, stops the spinner and resets paging to 1.
    override fun refreshError() {
        stateview.showRetry()
        root_layout?.needIntercept(false)
        refresh!!.isRefreshing = false
        mPage = 1
    }

    // This detaches the view that was attached to the presenter in initViews.
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
