/*
 * Lists the comments for the id passed to start and lets a logged-in user post a new one.
 * getComment is the single fetch path: mPage picks the page, and isLoadmore picks whether the
 * result is appended or replaces the list. Pull-to-refresh, the retry button and a successful post
 * each reset or reuse those fields before calling it. The swipe spinner, the state view and the
 * adapter's load-more footer each show part of the loading state, and every outcome of getComment
 * settles whichever one started the request.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.CommentBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.ui.TitleBar
import com.bririvan.eshop.ui.adapter.CommentAdapter
import kotlinx.android.synthetic.main.activity_comment.*

class CommentActivity :BaseActivity() {
    private lateinit var mAdapter:CommentAdapter
    // Next page to fetch. It is set to 1 before a refresh or after posting, and advanced only when
    // a non-empty page arrives.
    internal var mPage = 1
    internal lateinit var mId: String
    // True only while a load-more request is in flight. It tells getComment to append instead of
    // replace, and both callbacks clear it.
    private var isLoadmore = false

    companion object {
        fun start(c:Context, id:String) {
            c.startActivity(Intent(c,CommentActivity::class.java).putExtra("id",id))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_comment
    }
    override fun initViews() {
        mId = intent.getStringExtra("id")
        mAdapter = CommentAdapter()
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 1, resources.getColor(R.color.line_color)))
        recyclerview.adapter = mAdapter
        mAdapter.disableLoadMoreIfNotFullPage(recyclerview)
        immersionBar.fitsSystemWindows(true).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init()
        refresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        // Posting needs the stored login flag and non-empty text; otherwise a toast is shown, and
        // when logged out the login screen also opens.
        commit.click {
            if (SPUtils.getInstance().getBoolean("user_login")){
                if (edit.text.toString().length == 0){
                    T.show(this,"你还没有填写评论",2)
                }else{
                    MMApi.commitComment("2",mId,edit.text.toString(),object : RequestCallBack<String>() {
                        override fun onSuccess(entity: String?, message: String) {
                            edit.setText("")
                            T.show(this@CommentActivity,message,1)
                            // Turning the spinner on makes onStart skip the full-page loading
                            // view. Resetting mPage to 1 makes the reload replace the list from
                            // the first page, so the new comment shows up.
                            refresh.isRefreshing = true
                            mPage = 1
                            getComment()
                            closeKeyBord(edit,this@CommentActivity)
                        }

                        override fun onError(exception: Throwable) {
                            exception.handleThrowable(this@CommentActivity)
                        }
                    })
                }
            }else{
                T.show(this@CommentActivity,"请先登录",2)
                NewLoginActivity.start(this@CommentActivity)
            }
        }
        titlebar.setOnLeftClickListener(TitleBar.OnLeftClickListener {
            // Hides the keyboard before finishing so it does not stay open over the previous
            // screen.
            closeKeyBord(edit,this)
            finish()
        })
        refresh.setOnRefreshListener(android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
            mPage = 1
            getComment()
        })
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            isLoadmore = true
            getComment()
        },recyclerview)
        // Retry keeps mPage as the failure left it, and onError has cleared isLoadmore, so the
        // same page is fetched again as a replacement.
        stateview.setOnRetryClickListener(StateView.OnRetryClickListener { getComment() })
        getComment()
    }

    internal fun getComment() {
        MMApi.getComment(mId,"2",mPage.toString(),object :RequestCallBack<MutableList<CommentBean>>() {
            override fun onStart() {
                // Shows the full-page loading view only for the first load or a retry, because
                // refresh and load-more already show their own indicator.
                if (!refresh.isRefreshing && !isLoadmore)
                stateview.showLoading()
            }

            override fun onSuccess(entity: MutableList<CommentBean>?, message: String) {
                // A null or empty page means there is no more data. On load-more this marks the
                // end; on a refresh or first load it shows the empty state. In both cases mPage is
                // left unchanged.
                if (entity!=null&&entity.isNotEmpty()) {
                    if(isLoadmore) {
                        mAdapter.addData(entity)
                        mAdapter.loadMoreComplete()
                    }else {
                        // The refresh spinner is cleared here, and on an empty or failed
                        // refresh below.
                        if (refresh.isRefreshing) refresh.isRefreshing = false
                        mAdapter.setNewData(entity)
                        stateview.showContent()
                    }
                    // Advances only on a non-empty page. For example, it goes from 1 to 2 after
                    // the first load; a later pull-to-refresh sets it back to 1, and this makes it
                    // 2 again.
                    mPage++
                }else{
                    if (isLoadmore) mAdapter.loadMoreEnd() else {
                        refresh.isRefreshing = false
                        stateview.showEmpty()
                    }
                }
                // Reset here and in onError so later refreshes and retries replace the list; a
                // load-more retry sets it again through the load-more listener.
                if (isLoadmore) isLoadmore = false
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(this@CommentActivity)
                // A failed load-more shows the footer's retry and leaves the list and page alone;
                // any other failure switches the whole view to its retry state.
                if (isLoadmore) mAdapter.loadMoreFail() else {
                    refresh.isRefreshing = false
                    stateview.showRetry()
                }
                isLoadmore = false
            }

        })
    }
}
