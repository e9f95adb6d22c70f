/*
 * Shows a three-row summary of the goods_message, orders_message and admin_message categories,
 * fetched again every time the activity resumes. The flow runs onResume, then request, then the
 * MMApi.getMessageKind callback. onStart clears mList and shows the loading state. onSuccess adds
 * one row per category in a fixed order, then gives the list to the adapter and shows the content.
 * onError shows the retry state, whose click listener calls request again.
 */
package com.bririvan.eshop.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.MessageKindBean
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.TimeUtils
import com.bririvan.eshop.mvp.model.MessageKindModel
import com.bririvan.eshop.ui.adapter.MessageKindAdapter
import kotlinx.android.synthetic.main.activity_messagelist.*

class MessageKindActivity : BaseActivity() {
    private lateinit var mAdapter: MessageKindAdapter
    // The same list is reused for every request; onStart clears it so each response yields exactly
    // three rows instead of appending to earlier ones.
    private val mList = ArrayList<MessageKindModel>()

    override fun getLayoutId(): Int {
        return R.layout.activity_messagelist
    }

    override fun initViews() {
        mAdapter = MessageKindAdapter()
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(
                DividerItemDecoration(
                        LinearLayoutManager.VERTICAL,
                        1,
                        resources.getColor(R.color.line_color)
                )
        )
        recyclerview.adapter = mAdapter

        stateview.setOnRetryClickListener { request() }
        // The row position becomes a 1-based string: the goods row at 0 gives "1", orders "2" and
        // admin "3", which relies on the order in which onSuccess adds rows.
        mAdapter.setOnItemClickListener { _, _, i -> MessageDetailsActivity.start(this@MessageKindActivity, (i + 1).toString()) }
    }

    private fun request() {
        MMApi.getMessageKind(object : RequestCallBack<MessageKindBean>() {
            override fun onStart() {
                mList.clear()
                stateview.showLoading()
            }


            @SuppressLint("ResourceType")
            override fun onSuccess(entity: MessageKindBean?, message: String) {
                // A category with an empty message_info gets a placeholder row with blank time and
                // content and read status "0"; otherwise only the first entry, message_info[0],
                // fills the row.
                val goodsmsgArr = entity?.goods_message?.message_info ?: throw NullPointerException()
                if (goodsmsgArr.isEmpty()) {
                    mList.add(MessageKindModel(R.drawable.icon_sale, "", "", "0", "促销通知"))
                } else {
                    // send_time is multiplied by 1000 before formatting, so a value of
                    // "1500000000" becomes 1500000000000 milliseconds.
                    mList.add(MessageKindModel(
                            R.drawable.icon_sale,
                            TimeUtils.getFriendlyTimeSpanByNow(entity.goods_message.message_info[0].send_time.toLong() * 1000),
                            entity.goods_message.message_info[0].content,
                            entity.goods_message.read_status.toString(),
                            "促销通知"
                    ))
                }


                // Orders and admin rows follow the same empty-or-first-entry rule as the goods row
                // above.
                val ordermsgArr = entity?.orders_message?.message_info ?: throw NullPointerException()
                if (ordermsgArr.isEmpty()) {
                    mList.add(MessageKindModel(R.drawable.icon_order, "", "", "0", "订单通知"))
                } else {
                    mList.add(MessageKindModel(
                            R.drawable.icon_order,
                            TimeUtils.getFriendlyTimeSpanByNow(entity.orders_message.message_info[0].send_time.toLong() * 1000),
                            entity.orders_message.message_info[0].content,
                            entity.orders_message.read_status.toString(),
                            "订单通知"
                    ))
                }

                val newsmsgArr = entity?.admin_message?.message_info ?: throw NullPointerException()
                if (newsmsgArr.isEmpty()) {
                    mList.add(MessageKindModel(R.drawable.icon_news, "", "", "0", "美库通知"))
                } else {
                    mList.add(MessageKindModel(
                            R.drawable.icon_news,
                            TimeUtils.getFriendlyTimeSpanByNow(entity.admin_message.message_info[0].send_time.toLong() * 1000),
                            entity.admin_message.message_info[0].content,
                            entity.admin_message.read_status.toString(),
                            "美库通知"
                    ))
                }

                // This runs only after all three rows have been added, so the adapter never shows
                // a partial list.
                mAdapter.setNewData(mList)
                stateview.showContent()
            }

            override fun onError(exception: Throwable) {
                // The retry view lets the user tap to call request again through the listener set
                // in initViews.
                stateview.showRetry()
                exception.handleThrowable(this@MessageKindActivity)
            }
        })
    }

    // The request runs on every resume, including the return from MessageDetailsActivity, so the
    // read statuses come from the latest response.
    override fun onResume() {
        super.onResume()
        request()
    }

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, MessageKindActivity::class.java))
        }
    }
}
