/*
 * Shows the user's balance and a paged list of payment records, split across three tabs: all,
 * income and expense. Selecting a tab sets mType to a request type. It then either redisplays that
 * type's cached list or calls getData, which fetches the next page for that type into the shared
 * adapter. Each type keeps its own list and page counter, so a tab with data already loaded is not
 * fetched again. The balance loads once in initViews and again in onActivityResult when the result
 * code is 999, which also writes the new balance into the cached user entity.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.BalanceBean
import com.bririvan.eshop.core.bean.GetUserPayMomentBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.ui.adapter.PayMomentsAdapter
import kotlinx.android.synthetic.main.activity_accountmanage.*

class AccountManageActivity : BaseActivity() {
    companion object {
        fun start(c: Context) {
            val intent = Intent(c, AccountManageActivity::class.java)
            c.startActivity(intent)
        }
    }

    // Read once at construction from the disk cache under "user_entity"; the cast throws if
    // nothing, or a different type, is stored there.
    private var mEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean

    private lateinit var mAdapter: PayMomentsAdapter
    // Each list and page counter pairs with one request type: mAllList and mAllPage with "1",
    // mOutList and mOutPage with "2", mInList and mInPage with "3".
    private val mAllList = ArrayList<GetUserPayMomentBean>()
    private val mInList = ArrayList<GetUserPayMomentBean>()
    private val mOutList = ArrayList<GetUserPayMomentBean>()
    // Stays empty until a tab is selected; the load-more listener reads it when it fires, not when
    // it is registered.
    private var mType = ""
    // Pages start at 1 and rise by one after each non-empty response for that type.
    private var mAllPage = 1
    private var mInPage = 1
    private var mOutPage = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_accountmanage
    }

    private val mLocaManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    override fun initViews() {
        // Registered before the tabs are added, so adding the first tab, which TabLayout selects
        // automatically, triggers the first load of type "1".
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tabs are all / income / expense; request types are "1" all, "2" expense, "3" income
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions 0, 1 and 2 become "1", "2" and "3". For example, the income tab at
                // position 1 gives "2", which sets request type "3". A null tab gives "null" and
                // matches no branch.
                when ((tab?.let { it.position + 1 }).toString()) {
                    "1" -> {
                        mType = "1"
                        if (!mAllList.isEmpty()) {
                            mAdapter.setNewData(mAllList)
                            stateview.showContent()
                        } else {
                            getData(mType, false)
                        }

                    }
                    "2" -> {

                        mType = "3"
                        if (!mInList.isEmpty()) {
                            mAdapter.setNewData(mInList)
                            stateview.showContent()
                        } else {
                            getData(mType, false)
                        }


                    }
                    "3" -> {
                        mType = "2"
                        if (!mOutList.isEmpty()) {
                            mAdapter.setNewData(mOutList)
                            stateview.showContent()
                        } else {
                            getData(mType, false)
                        }


                    }
                }

            }

        })
        tablayout.addTab(tablayout.newTab().setText("全部"))
        tablayout.addTab(tablayout.newTab().setText("收入"))
        tablayout.addTab(tablayout.newTab().setText("支出"))
        mAdapter = PayMomentsAdapter()


        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 1, resources.getColor(R.color.line_color)))
        recyclerview.adapter = mAdapter
        // Fetches the next page of whichever type is current when the user scrolls to the end.
        mAdapter.setOnLoadMoreListener({ getData(mType, true) }, recyclerview)
        get_cash.click {
            GetCashActivity.start(this)
        }


        MMApi.getBalance(object : RequestCallBack<BalanceBean>() {


            override fun onSuccess(entity: BalanceBean?, message: String) {
                if (entity != null) {
                    // A null balance shows as 0.00, and "12.5" shows as "12.50"; toFloat throws on
                    // non-numeric text.
                    money.text = String.format("%.2f", (entity.balance ?: "0").toFloat())
                    unuseable_value.text = "¥ " + String.format("%.2f", entity.frozen_money.toFloat())
                    useable_value.text = "¥ " + String.format("%.2f", (entity.balance ?: "0").toFloat())
                }
            }


            override fun onError(exception: Throwable) {
                handleThrowable(exception, this@AccountManageActivity)
            }

        })


    }

    private fun getData(type: String, loadmore: Boolean) {
        // Picks the stored page for the type; any other type string requests page 1.
        val pages = when (type) {
            "1" -> mAllPage
            "2" -> mOutPage
            "3" -> mInPage
            else -> 1
        }.toString()

        MMApi.getPayMomentsListByUserid(type, pages, object : RequestCallBack<List<GetUserPayMomentBean>>() {
            override fun onStart() {
                // Shows the loading view only when nothing is cached for that type, so a cached
                // list is not blanked.
                when (type) {
                    "1" -> if (mAllList.isEmpty()) stateview.showLoading()
                    "2" -> if (mOutList.isEmpty()) stateview.showLoading()
                    "3" -> if (mInList.isEmpty()) stateview.showLoading()
                }
            }

            override fun onSuccess(entity: List<GetUserPayMomentBean>?, message: String) {
                // A null or empty page ends load-more paging, or shows the empty view on a first
                // load.
                if (entity == null || entity.isEmpty()) {
                    if (loadmore)
                        mAdapter.loadMoreEnd()
                    else
                        stateview.showEmpty()
                    return
                }
                when (type) {
                    "1" -> {
                        if (loadmore)
                            mAdapter.addData(entity)
                        else {
                            mAllList.addAll(entity)
                            mAdapter.setNewData(mAllList)
                        }
                        // The counter advances only after a non-empty page, so an empty or failed
                        // response asks for the same page next time.
                        mAllPage += 1
                    }
                    "2" -> {
                        if (loadmore)
                            mAdapter.addData(entity)
                        else {
                            mOutList.addAll(entity)
                            mAdapter.setNewData(mOutList)
                        }
                        mOutPage += 1
                    }
                    "3" -> {
                        if (loadmore)
                            mAdapter.addData(entity)
                        else {
                            mInList.addAll(entity)
                            mAdapter.setNewData(mInList)
                        }
                        mInPage += 1
                    }
                }
                if (loadmore)
                    mAdapter.loadMoreComplete()
                else
                    stateview.showContent()


            }

            // A failed load-more is marked on the adapter so paging can be retried; a failed first
            // load shows the retry view.
            override fun onError(exception: Throwable) {
                handleThrowable(exception, this@AccountManageActivity)
                if (loadmore)
                    mAdapter.loadMoreFail()
                else stateview.showRetry()
            }


        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of 999 refreshes the balance.
        if (resultCode == 999) {

            MMApi.getBalance(object : RequestCallBack<BalanceBean>() {
                override fun onSuccess(entity: BalanceBean?, message: String) {
                    // The !! throws if user_info is null. The fresh balance is stored in the
                    // entity, which is written back so later reads of "user_entity" get it.
                    mEntity.user_info!!.balance = entity?.balance
                    CacheDiskUtils.getInstance().put("user_entity", mEntity)
                    money.text = String.format("%.2f", (entity?.balance ?: "0").toFloat())
                    // If entity is null, the argument is null and %.2f prints "null".
                    unuseable_value.text = "¥ " + String.format("%.2f", entity?.let { it.frozen_money.toFloat() })
                    useable_value.text = "¥ " + String.format("%.2f", (entity?.balance ?: "0").toFloat())

                }

                // Errors are ignored here; the displayed values stay as they were.
                override fun onError(exception: Throwable) {
                }

            })
        }
    }
}
