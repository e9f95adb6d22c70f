/*
 * Lists logistics companies loaded from MMApi and returns the tapped one to the calling activity.
 * request drives the stateview through loading, empty, content or retry, and the retry button
 * simply calls request again. The choice goes back through setResult, so the caller must open this
 * screen with start to receive it.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LogisticsCompanyBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.ui.adapter.LogicticsAdapter
import kotlinx.android.synthetic.main.activity_logisticslist.*
import java.io.Serializable

class LogisticsListActivity : BaseActivity() {
    private lateinit var mAdapter: LogicticsAdapter
    override fun initViews() {
        mAdapter = LogicticsAdapter()
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 1, resources.getColor(R.color.line_color)))
        recyclerview.adapter = mAdapter

        request()
        stateview.setOnRetryClickListener { request() }

        // Replies with result code 999 and the chosen bean under "data"; the cast needs
        // LogisticsCompanyBean to be Serializable, and the caller must match 999 rather than
        // RESULT_OK.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            setResult(999, Intent().putExtra("data", mAdapter.data[position] as Serializable))
            finish()
        }
    }

    companion object {
        fun start(c: Activity) {
            val intent = Intent(c, LogisticsListActivity::class.java)
            // Request code 998 is what the caller's onActivityResult must match.
            c.startActivityForResult(intent, 998)

        }
    }

    private fun request() {
        MMApi.getLogisticsCompany(1, object : RequestCallBack<List<LogisticsCompanyBean>>() {

            override fun onStart() {
                stateview.showLoading()
            }

            override fun onSuccess(entity: List<LogisticsCompanyBean>?, message: String) {
                // A null or empty list shows the empty state instead of a blank list.
                if (entity == null || entity.isEmpty()) {
                    stateview.showEmpty()
                } else {
                    mAdapter.setNewData(entity)
                    stateview.showContent()
                }
            }

            override fun onError(exception: Throwable) {
                // Reports the error through handleThrowable before switching to the retry state.
                exception.handleThrowable(this@LogisticsListActivity)
                stateview.showRetry()
            }

        })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_logisticslist
    }

}
