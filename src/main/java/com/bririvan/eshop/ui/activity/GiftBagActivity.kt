/*
 * Shows a paged list of gift-bag items that GiftBagPresenter loads for category "104", with
 * pull-to-refresh, load-more, a state view for loading, empty and retry, and a logistics history
 * popup. The presenter is attached in initViews and detached in onDestroy, and it reports back
 * through the view callbacks below. mPage holds the next page to request, and each successful
 * callback moves it forward. The history button in the title bar is hidden unless the user is
 * logged in, has a cached user entity and has a level of at least 2.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.lxj.xpopup.XPopup
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.tools.AdaptScreenUtils
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.vertical
import com.bririvan.eshop.mvp.GiftBagContract
import com.bririvan.eshop.mvp.presenter.GiftBagPresenter
import com.bririvan.eshop.ui.adapter.GiftBagAdapter
import com.bririvan.eshop.ui.widget.GiftHistoryPopup
import kotlinx.android.synthetic.main.activity_giftbag.*

class GiftBagActivity : BaseActivity(), GiftBagContract.GiftBagView {

    private val mPresenter by lazy {
        GiftBagPresenter(this)
    }

    // The next page to request. It starts at 1 and becomes 2 after the first page shows, then
    // grows by one for each load-more. For example, after the first load and two load-mores it is
    // 4.
    private var mPage = 1

    private lateinit var bagAdapter: GiftBagAdapter

    // Built on first use and then reused for every open. An empty value from the popup shows a
    // short message instead of opening the detail screen.
    private val mGiftHistoryDialog: GiftHistoryPopup by lazy {
        val dialog = GiftHistoryPopup(this@GiftBagActivity)
        dialog.onClick = {
            if (it.isEmpty()) {
                T.show(this@GiftBagActivity, "暂无物流信息", 2)
            } else {
                UserProtocalActivity.start(this@GiftBagActivity, it, "物流详情")
            }
        }
        dialog
    }

    override fun initViews() {
        mPresenter.attachView(this)
        bagAdapter = GiftBagAdapter()
        recyclerview.vertical(2, false)
        RecyclerViewDivider.with(this@GiftBagActivity)
            .size(AdaptScreenUtils.pt2Px(17f))
            .asSpace()
            .hideLastDivider()
            .build().addTo(recyclerview)
        // Each of the three failing cases hides the history button: not logged in, no cached user,
        // or a level below 2.
        if (SPUtils.getInstance().getBoolean("user_login")) {
            if (CacheDiskUtils.getInstance().getSerializable("user_entity") != null) {
                val userInfo = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
                if (userInfo.level!!.toInt() < 2) {
                    titlebar.setRightBtnVisable(false)
                }
            } else {
                titlebar.setRightBtnVisable(false)
            }

        } else {
            titlebar.setRightBtnVisable(false)
        }
        titlebar.setOnRightClickListener {
            XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .asCustom(mGiftHistoryDialog)
                .show()
        }
        recyclerview.adapter = bagAdapter
        // Load-more asks for mPage with the second flag set. The presenter then answers through
        // loadmoreComplete, loadmoreEnd or loadmoreFiled.
        bagAdapter.setOnLoadMoreListener({
            mPresenter.request(mPage, true, false, "104")
        }, recyclerview)
        refresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        // A pull starts a refresh only while the app bar is fully expanded, that is, when the
        // offset is 0.
        appbarlayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            refresh.setEnabled(verticalOffset >= 0)
        }
        // An item opens its details only when total_store is above 0. A null total_store counts as
        // "0", so that item is not opened.
        bagAdapter.setOnItemClickListener { adapter, view, position ->
            if ((bagAdapter.data[position].total_store ?: "0").toInt() > 0) {
                GiftbagDetailsActivity.start(
                    this@GiftBagActivity,
                    bagAdapter.data[position].minPriceGoods.auto_id,
                    bagAdapter.data[position].auto_id
                )
            }

        }
        mPresenter.request(mPage, false, false, "104")
        refresh.setOnRefreshListener {
            // A refresh always asks for page 1. refreshSuccess then sets mPage to 2, so the next
            // load-more fetches page 2.
            mPresenter.request(1, false, true, "104")
        }
        stateview.setOnRetryClickListener {
            // A retry loads the list anew from page 1, also after a failed refresh of later pages.
            mPage = 1
            mPresenter.request(mPage, false, false, "104")
        }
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
        // Replaces the list with the first page and advances mPage, for example from 1 to 2.
        bagAdapter.setNewData(data as MutableList<SpeciaBean.DataBean>)
        mPage += 1
        stateview.showContent()
    }

    override fun loadmoreComplete(data: List<*>) {
        // Appends the new page to the list and advances mPage for the next load-more.
        bagAdapter.addData(data as MutableList<SpeciaBean.DataBean>)
        bagAdapter.loadMoreComplete()
        mPage++
    }

    override fun loadmoreEnd() {
        bagAdapter.loadMoreEnd()
    }

    override fun loadmoreFiled() {
        bagAdapter.loadMoreFail()
    }

    override fun refresh() {
        TODO("not implemented")
    }

    override fun refreshSuccess(data: List<*>) {
        // Stops the spinner before the list is swapped for page 1.
        refresh.isRefreshing = false
        bagAdapter.setNewData(data as MutableList<SpeciaBean.DataBean>)
        mPage = 2
    }

    override fun refreshError() {
        // Shows the retry view, and its retry button restarts loading from page 1.
        refresh.isRefreshing = false
        showError()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_giftbag
    }

    companion object {

        fun start(c: Context) {
            c.startActivity(Intent(c, GiftBagActivity::class.java))
        }
    }
}
