/*
 * Shows a two-level category screen, with a vertical tab list of first-level categories and a
 * RecyclerView holding the children of the selected one. initViews attaches the presenter and asks
 * it for first-level data. On success, firstSuccess builds the tabs, makes tab selection swap the
 * adapter's data, and fills the list with the first category's children. The StateView shows
 * loading, retry and empty states, and its retry button repeats the same request. onDestroy
 * detaches the presenter.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.FristKindBean
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.ui.TitleBar
import com.bririvan.eshop.mvp.KindContract
import com.bririvan.eshop.mvp.presenter.KindPresenter
import com.bririvan.eshop.ui.adapter.SecondKindAdapter
import kotlinx.android.synthetic.main.activity_kind.*
import q.rorbin.verticaltablayout.VerticalTabLayout
import q.rorbin.verticaltablayout.adapter.TabAdapter
import q.rorbin.verticaltablayout.widget.ITabView
import q.rorbin.verticaltablayout.widget.TabView

class KindActivity : BaseActivity(), KindContract.KindView {

    /**
     * Built lazily, so the presenter is first created by the attachView call in initViews.
     */
    private val mPresenter: KindPresenter by lazy { KindPresenter(this) }

    override fun initViews() {

        mPresenter.attachView(this)

        titlebar.showBottomLine(true)

        // The adapter must be assigned here, before any request, because firstSuccess uses this
        // lateinit field and would throw if it were still unset.
        mAdapter = SecondKindAdapter(this)

        stateview.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                mPresenter.requestFrist()
            }
        })

        mPresenter.requestFrist()
    }

    private lateinit var mAdapter: SecondKindAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_kind
    }

    override fun firstSuccess(data: List<FristKindBean>) {
        tablayout.setTabAdapter(object : TabAdapter {
            override fun getIcon(position: Int): ITabView.TabIcon {
                return ITabView.TabIcon.Builder().build();
            }

            override fun getBadge(position: Int): ITabView.TabBadge {
                return ITabView.TabBadge.Builder().build();
            }

            override fun getTitle(position: Int): ITabView.TabTitle {
                // Each tab title is the label of the category at the same position, and the tab
                // count is data.size. Both text colors passed are the same.
                return ITabView.TabTitle.Builder()
                        .setContent(data.get(position).label)
                        .setTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                        .setTextSize(15).build()
            }

            override fun getBackground(position: Int): Int {
                return R.drawable.kind_tab_selector
            }

            override fun getCount(): Int {
                return data.size
            }

        })
        tablayout.addOnTabSelectedListener(object : VerticalTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabView?, position: Int) {
                // Selecting tab n replaces the whole list with the children of data[n].
                mAdapter.setNewData(data.get(position).children)
            }

            override fun onTabReselected(tab: TabView?, position: Int) {
            }
        })

        secondRv.layoutManager = LinearLayoutManager(this)
        secondRv.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL,resources.getDimensionPixelSize(R.dimen.dp_25),0))
        secondRv.adapter = mAdapter
        // Shows the first category's children before any tab is tapped. This expects a non-empty
        // list; an empty one throws here.
        mAdapter.setNewData(data.get(0).children)

        stateview.showContent()
    }

    /**
     * These contract callbacks have empty bodies. The screen reacts only to first-level success,
     * loading, error and empty.
     */
    override fun <T : Any?> showContent(data: T) {
    }

    override fun secondSuccess() {
    }

    override fun showContents(data: List<Any?>) {
    }

    override fun refreshError() {
    }

    override fun refresh() {
    }

    override fun refreshSuccess(data: List<Any?>) {
    }

    override fun showLoading() {
        stateview.showLoading()
    }

    override fun loadmoreComplete(data: List<Any?>) {
    }

    override fun loadmoreFiled() {
    }

    override fun loadmoreEnd() {
    }

    override fun showError() {
        // The retry view's click handler calls requestFrist again.
        stateview.showRetry()
    }

    override fun showEmpty() {
        stateview.showEmpty()
    }

    companion object {
        fun start(c: Context) {
            val starter = Intent(c, KindActivity::class.java)
            c.startActivity(starter)
        }
    }

    override fun onDestroy() {
        // Detaches the presenter before super.onDestroy, pairing with the attachView call in
        // initViews.
        mPresenter.detachView()
        super.onDestroy()
    }
}
