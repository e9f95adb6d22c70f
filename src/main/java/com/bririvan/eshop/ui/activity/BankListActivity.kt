/*
 * Shows a picker list of banks loaded through MMApi.queryBankList and returns the tapped bank to
 * the caller. initViews wires the RecyclerView, adapter and divider, then starts the request. The
 * StateView switches between loading, content, empty and retry, and a retry repeats the same
 * request.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.BankListBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.ui.adapter.BankListAdapter
import kotlinx.android.synthetic.main.activity_banklist.*
import java.io.Serializable

class BankListActivity : BaseActivity() {

    private lateinit var mAdapter: BankListAdapter

    override fun getLayoutId(): Int = R.layout.activity_banklist

    override fun initViews() {
        mAdapter = BankListAdapter()
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 1, resources.getColor(R.color.line_color)))
        recyclerview.adapter = mAdapter
        request()
        stateview.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                request()
            }
        })
        mAdapter.setOnItemClickListener { adapter, view, position ->
            setResult(200, Intent().putExtra("data", adapter.data[position] as Serializable))
            finish()
        }
    }

    private fun request() {
        MMApi.queryBankList(object : RequestCallBack<List<*>>() {
            override fun onStart() {
               stateview.showLoading()
            }

            override fun onSuccess(entity: List<*>?, message: String) {
                // An empty list shows the empty view instead of content; the list itself is
                // asserted non-null.
                if (!entity!!.isEmpty()) {
                    mAdapter.setNewData(entity as MutableList<BankListBean>?)
                    stateview.showContent()
                } else {
                    stateview.showEmpty()
                }
            }

            // A failure shows the retry view, then passes the error to handleThrowable with this
            // activity as context.
            override fun onError(exception: Throwable) {
                stateview.showRetry()
                exception.handleThrowable(this@BankListActivity)
            }
        })
    }

    companion object {
        /**
         * Started for result with request code 201, which is why it needs an Activity rather than
         * a Context.
         */
        fun start(c: Activity) {
            c.startActivityForResult(Intent(c, BankListActivity::class.java), 201)
        }
    }
}
