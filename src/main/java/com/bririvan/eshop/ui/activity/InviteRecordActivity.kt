/*
 * Shows the cached user's invite record: a header with the fid_user profile and level progress,
 * and a paged list of invited users below it. The activity reads the cached user from disk and
 * passes its user_id to InviteRecordPresenter. Results come back through the InviteRecordView
 * callbacks: showContent fills the header and first page, refreshSuccess replaces the list, and
 * loadmoreComplete appends to it. mPage is shared between these callbacks and the load-more
 * listener and holds the next page to ask for. The presenter is attached in initViews before any
 * request and detached in onDestroy.
 */
package com.bririvan.eshop.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.InviteRecordBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadHead
import com.bririvan.eshop.mvp.InviteRecordContract
import com.bririvan.eshop.mvp.presenter.InviteRecordPresenter
import com.bririvan.eshop.ui.adapter.InviteRecordAdapter
import kotlinx.android.synthetic.main.activity_invite_record.*

@SuppressLint("SetTextI18n")
class InviteRecordActivity : BaseActivity(), InviteRecordContract.InviteRecordView {
    companion object {
        /**
         * Starts the screen with a plain intent and no extras, since everything it shows comes
         * from the disk cache and the presenter.
         */
        fun start(c: Context) {
            c.startActivity(
                Intent(
                    c,
                    InviteRecordActivity::class.java
                )
            )
        }
    }

    private val mPresenter by lazy { InviteRecordPresenter(this) }
    // Read once from the disk cache under "user_entity" and cast without a check, so a missing or
    // differently typed entry throws on first access; level is a string and is compared as text
    // throughout.
    private val mUserEntity by lazy { CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean }
    // Starts at 1 for the first request, becomes 2 once a first page is shown, then goes up by one
    // after each appended page.
    private var mPage = 1
    private lateinit var mAdapter: InviteRecordAdapter
    override fun initViews() {
        mPresenter.attachView(this)
        head.setImageResource(R.drawable.pic_default_nor)
        refresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(
            DividerItemDecoration(
                LinearLayoutManager.VERTICAL,
                1,
                resources.getColor(R.color.line_color)
            )
        )
        mAdapter = InviteRecordAdapter()
        recyclerview.adapter = mAdapter
        // Each load-more asks for the current mPage; loadmoreComplete, loadmoreEnd or
        // loadmoreFiled then settle the adapter's loading state.
        mAdapter.setOnLoadMoreListener(
            BaseQuickAdapter.RequestLoadMoreListener {
                mPresenter.loadmore(
                    mUserEntity.user_id,
                    mPage
                )
            }, recyclerview
        )
        // The clicked row's nickname and auto_id open ChildTeamActivity; both casts assume the
        // adapter holds only ChildUserBean items.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            ChildTeamActivity.start(
                this,
                (adapter.data[position] as InviteRecordBean.ChildUserBean).nickname,
                (adapter.data[position] as InviteRecordBean.ChildUserBean).auto_id
            )
        }
        // Below level 2 the gift bag entry is shown instead of the upgrade conditions
        if (mUserEntity.level < "2") {
            // The comparison is on strings, so level "1" lands here while "2", "3" and "4" take
            // the else branch.
            conditions.visibility = View.GONE
            gift_layout.visibility = View.VISIBLE
        } else {
            gift_layout.visibility = View.GONE
            conditions.visibility = View.VISIBLE
        }
        gift_layout.click {
            GiftBagActivity.start(this)
        }
        // The first page is loaded without the loading animation, and again so by a retry, which
        // fills the header too; later refreshes go through mPresenter.refresh.
        mPresenter.getList(mUserEntity.user_id, mPage, needLoadingAnim = false, withHead = false)
        // A pull-to-refresh sends only the user id; it ends in refreshSuccess or refreshError, and
        // both stop the spinner.
        refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPresenter.refresh(mUserEntity.user_id)
            }

        })
        stateview.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                // A retry always asks for page 1, whatever mPage holds.
                mPresenter.getList(mUserEntity.user_id, 1, needLoadingAnim = false, withHead = false)
            }
        })


    }

    override fun showLoading() {
        stateview.showLoading()
    }

    override fun <T> showContent(data: T) {
        // The cast assumes data is an InviteRecordBean; an fid_user level outside "1" to "4"
        // leaves vip_status as it was.
        val d = data as InviteRecordBean
        name.text = d.fid_user.nickname
        phone.text = d.fid_user.cellphone
        head.loadHead(d.fid_user.photo, false)
        when (d.fid_user.level) {
            "1" -> vip_status.setImageResource(R.drawable.team_level1)
            "2" -> vip_status.setImageResource(R.drawable.team_level2)
            "3" -> vip_status.setImageResource(R.drawable.team_level3)
            "4" -> vip_status.setImageResource(R.drawable.team_level4)
        }
        pb1_text.text = "${d.level_info.all_dic_people}名"
        pb2_text.text = "${d.level_info.all_yc_people}名"
        pb3_text.text = "${d.level_info.all_team_money}"
        // The label wording follows the cached user's level, not fid_user's: for example, level 2
        // with team_dic 5 gives "直推5名VIP", and level 3 gives "直推5名店员".
        pb1_label.text =
            if (mUserEntity.level == "4") "直推店员" else if (mUserEntity.level == "3")
                "直推${d.level_info.upgrade_condition.team_dic}名店员"
            else "直推${d.level_info.upgrade_condition.team_dic}名VIP"
        pb2_label.text =
            if (mUserEntity.level == "4") "团队店员" else if (mUserEntity.level == "3")
                "团队达${d.level_info.upgrade_condition.team_people}名店员"
            else "团队达${d.level_info.upgrade_condition.team_people}名VIP"
        pb3_label.text =
            if (mUserEntity.level == "4") "团队业绩" else "团队业绩达到${d.level_info.upgrade_condition.team_sell}元"

        // A level outside "2" to "4" leaves now_level and target_level as the layout set them.
        when (mUserEntity.level) {
            "2" -> {
                now_level.text = "VIP"
                target_level.text = "店员"
            }
            "3" -> {
                now_level.text = "店员"
                target_level.text = "合伙人"
            }
            "4" -> {
                now_level.text = "合伙人"
                target_level.text = ""
                // Level 4 has no target level, so the arrow toward it is hidden, however often
                // showContent runs.
                arrow.visibility = View.GONE
            }
        }
        all_teammate.text = "${d.level_info.all_team_people}人"
        all_money.text = "¥ ${d.level_info.all_team_money}"
        // At level 4 all three bars are drawn full (100 of 100). Otherwise the maximum comes from
        // upgrade_condition and the progress from level_info, so team_dic 5 with all_dic_people 3
        // fills pb_1 to 3 of 5.
        when (mUserEntity.level) {
            "4" -> {
                pb_1.setProgressMax(100f)
                pb_1.setProgress(100f)
                pb_2.setProgressMax(100f)
                pb_2.setProgress(100f)
                pb_3.setProgressMax(100f)
                pb_3.setProgress(100f)
            }

            else -> {
                pb_1.setProgressMax(d.level_info.upgrade_condition.team_dic.toFloat())
                pb_1.setProgress(d.level_info.all_dic_people)
                pb_2.setProgressMax(d.level_info.upgrade_condition.team_people.toFloat())
                pb_2.setProgress(d.level_info.all_yc_people)
                pb_3.setProgressMax(d.level_info.upgrade_condition.team_sell.toFloat())
                pb_3.setProgress(d.level_info.all_team_money)
            }
        }
        // The header is filled even when there are no rows; only the list area switches to the
        // empty state.
        if (d.child_user.isNotEmpty()) {
            mAdapter.setNewData(d.child_user)
            // The first page has just been shown, so the next load-more asks for page 2; when the
            // list is empty the page stays put and the same page is asked for again.
            mPage = 2
            stateview.showContent()
        } else {
            stateview.showEmpty()
        }
    }

    override fun showContents(data: List<*>) {
        TODO("not implemented")
    }

    override fun showError() {
        stateview.showRetry()
    }

    override fun showEmpty() {
        // The spinner is stopped first so that it does not keep running when an empty result
        // follows a pull-to-refresh.
        if (refresh.isRefreshing) refresh.isRefreshing = false
        stateview.showEmpty()
    }

    override fun loadmoreComplete(data: List<*>) {
        // The rows are appended after the existing ones, and mPage then moves on. A failed load
        // goes to loadmoreFiled and leaves mPage alone, so the next try asks for the same page
        // again.
        mAdapter.addData(data as List<InviteRecordBean.ChildUserBean>)
        mAdapter.loadMoreComplete()
        mPage += 1
    }

    override fun loadmoreEnd() {
        // Marks the list as finished, so the adapter stops calling the load-more listener.
        mAdapter.loadMoreEnd()
    }

    override fun loadmoreFiled() {
        mAdapter.loadMoreFail()
    }

    // The refreshed first page replaces every row loaded so far, and mPage goes back to 2 so that
    // paging starts over.
    override fun refreshSuccess(data: List<*>) {
        refresh.isRefreshing = false
        mAdapter.setNewData(data as List<InviteRecordBean.ChildUserBean>)
        stateview.showContent()
        mPage = 2
    }

    override fun refreshError() {
        refresh.isRefreshing = false
        // The retry view shown here reloads page 1 through getList.
        stateview.showRetry()
    }

    // Does nothing here, because pull-to-refresh is wired straight to the presenter in initViews.
    override fun refresh() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_record
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call at the start of initViews.
        mPresenter.detachView()
    }
}
