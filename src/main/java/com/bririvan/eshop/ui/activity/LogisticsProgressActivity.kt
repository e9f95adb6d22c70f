/*
 * Shows the logistics trace of one order as a timeline. The order id arrives through the "orderid"
 * extra set by start, and query sends it to MMApi.queryLogistics. The callback then moves the
 * StateView between loading, content, empty and retry, and hands the traces, reversed, to a
 * TimeLineAdapter; the retry button reruns the same query.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LogisticsBean
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.mvp.model.TimeLineModel
import com.bririvan.eshop.ui.adapter.TimeLineAdapter

/**
 * 物流进展
 */
class LogisticsProgressActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_logisticsprogress
    }

    private lateinit var  mAdapter :TimeLineAdapter
    /**
     * Empty until initViews copies the "orderid" extra into it; every query, including each retry,
     * sends this value.
     */
    private var mID = ""
    companion object {
        /**
         * Puts the id under the "orderid" key that initViews reads back.
         */
        fun start(c: Context, orders_id: String) {
            c.startActivity(Intent(c, LogisticsProgressActivity::class.java).putExtra("orderid", orders_id))
        }
    }

    override fun initViews() {
        mID = intent.getStringExtra("orderid")

        query()

        // A retry reruns the whole query, so onStart shows the loading view again.
        findViewById<StateView>(R.id.stateview).setOnRetryClickListener(object : StateView.OnRetryClickListener{
            override fun onRetryClick() {
                query()
            }
        })

        mAdapter = TimeLineAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

    }


    private fun query() {
        MMApi.queryLogistics(mID, object : RequestCallBack<LogisticsBean>() {
            override fun onStart() {
                findViewById<StateView>(R.id.stateview).showLoading()
            }

            override fun onSuccess(entity: LogisticsBean?, message: String) {
                // A null response, a null traces list or an empty one all end in the empty view
                // rather than an empty timeline.
                if (entity?.traces!= null && entity?.traces!!.isNotEmpty()) {
                    val list = ArrayList<TimeLineModel>()
                    // Reverses the response list in place, so traces [A, B, C] become timeline
                    // rows C, B, A.
                    entity.traces.reverse()
                    for (bean in entity.traces) {
                        list.add(TimeLineModel(bean.acceptStation, bean.acceptTime))
                    }
                    mAdapter.setNewData(list)
                    findViewById<StateView>(R.id.stateview).showContent()
                } else {
                    findViewById<StateView>(R.id.stateview).showEmpty()
                }
            }

            override fun onError(exception: Throwable) {
                findViewById<StateView>(R.id.stateview).showRetry()
                handleThrowable(exception, this@LogisticsProgressActivity)
            }
        })
    }
}
