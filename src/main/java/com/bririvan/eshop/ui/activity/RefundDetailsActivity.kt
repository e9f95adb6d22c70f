/*
 * Shows one refund's details, fetched by the id passed through the intent, as a three-row summary
 * list, a progress line and a reply/address note, and offers one action button whose role depends
 * on the refund status. initViews reads the id, wires the list and button, then calls request,
 * whose callback fills the rows and sets the status text and button. The button either cancels the
 * refund or opens logistics entry, and a result code of 15 triggers a reload.
 */
package com.bririvan.eshop.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.bririvan.eshop.R
import com.bririvan.eshop.bean.SimpleBean
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.RefundDetailsBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.TimeUtils
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.ui.adapter.OrderDetailsMoneyAdapter

import kotlinx.android.synthetic.main.layout_refunddetails.*

class RefundDetailsActivity : BaseActivity() {

    // Reused across reloads: request clears it before adding the new rows, so repeated loads do
    // not pile up rows.
    private val mBeanList = arrayListOf<SimpleBean>()
    private lateinit var mAdapter: OrderDetailsMoneyAdapter
    // Set once from the "refund_id" extra and reused for the cancel call, logistics entry and
    // every reload.
    var mId = ""

    override fun getLayoutId() = R.layout.layout_refunddetails

    override fun initViews() {
        mId = intent.getStringExtra("refund_id")

        recyclerview.layoutManager = LinearLayoutManager(this@RefundDetailsActivity)
        mAdapter = OrderDetailsMoneyAdapter()
        recyclerview.adapter = mAdapter

        // The button's current text picks the action, and request sets that text. Only status "4"
        // sets the logistics label, and every other visible state cancels the refund.
        btn.click {
            if (btn.text == "填写物流信息") {
                InputLogisticsActivity.start(this@RefundDetailsActivity, mId)
            } else {
                MMApi.cancelRefund(mId, object : RequestCallBack<String>() {
                    override fun onStart() {
                        LoadingDialogUtil.showLoadingDialog(this@RefundDetailsActivity)
                    }

                    override fun onSuccess(entity: String?, message: String) {
                        LoadingDialogUtil.closeLoading()
                        T.show(this@RefundDetailsActivity, "取消成功", 1)
                        // The "refresh_refund" flag is only written after a successful cancel or
                        // logistics result, never on error.
                        SPUtils.getInstance().put("refresh_refund", true)
                        finish()
                    }

                    override fun onError(exception: Throwable) {
                        LoadingDialogUtil.closeLoading()
                        T.show(this@RefundDetailsActivity, "取消失败", 3)
                    }

                })
            }
        }

        // The first load runs after the adapter exists, because the callback hands the rows to
        // mAdapter.
        request(mId)
    }

    private fun request(id: String) {
        MMApi.refundDetails(id, object : RequestCallBack<RefundDetailsBean>() {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(entity: RefundDetailsBean?, message: String) {
                mBeanList.clear()
                // Label indexes 0, 1 and 2 pair with the order sn, the apply time and the refund
                // amount.
                resources.getStringArray(R.array.refund_details_labels).forEachIndexed { index, label ->
                    val bean = when (index) {
                        0 -> {
                            SimpleBean(label, entity!!.sn)
                        }

                        1 -> {
                            // apply_time is taken as seconds and scaled to milliseconds, so
                            // "1500000000" becomes 1500000000000 before formatting.
                            SimpleBean(label, TimeUtils.millis2String((entity!!.apply_time).toLong() * 1000))
                        }

                        2 -> {
                            SimpleBean(label, "¥ ${entity!!.refund_money}")
                        }

                        else -> null
                    }
                    mBeanList.add(bean!!)
                    // The adapter gets the same list instance each pass, so it always holds every
                    // row added so far.
                    mAdapter.setNewData(mBeanList)
                }

                // Statuses "2", "3", "5", "6" and "7" hide the button. A status outside "1" to "7"
                // leaves both views as the layout defines them.
                when (entity!!.now_status) {
                    "1" -> {
                        findViewById<TextView>(R.id.btn).text = "取消申请"
                        findViewById<TextView>(R.id.now_status).text = "当前进度:退货/退款申请成功,平台正在处理"
                    }
                    "2" -> {
                        findViewById<TextView>(R.id.now_status).text = "当前进度:退货/退款已完成"
                        findViewById<TextView>(R.id.btn).visibility = View.GONE
                    }
                    "3" -> {
                        findViewById<TextView>(R.id.btn).visibility = View.GONE
                        findViewById<TextView>(R.id.now_status).text = "当前进度:退货/退款申请已被拒绝"
                    }
                    "4" -> {
                        findViewById<TextView>(R.id.now_status).text = "当前进度:同意退货,请将货品寄回"
                        findViewById<TextView>(R.id.btn).text = "填写物流信息"
                    }
                    "5" -> {
                        findViewById<TextView>(R.id.now_status).text = "当前进度:货物已发出"
                        findViewById<TextView>(R.id.btn).visibility = View.GONE
                    }
                    "6" -> {
                        findViewById<TextView>(R.id.now_status).text = "当前进度:已收到货品,平台将退款"
                        findViewById<TextView>(R.id.btn).visibility = View.GONE
                    }
                    "7" -> {
                        findViewById<TextView>(R.id.now_status).text = "当前进度:退货请求已被拒绝"
                        findViewById<TextView>(R.id.btn).visibility = View.GONE
                    }
                }

                // A non-empty reply wins. The mail address only shows when the reply is empty, and
                // then the text starts with a newline.
                with(StringBuffer()) {
                    if (entity.reply_content!!.isNotEmpty()) {
                        this.append("平台回复:${entity.reply_content}")
                    } else if (entity.mail_address!!.isNotEmpty()) {
                        this.append("\n退货地址:${entity.mail_address}")
                    }
                    repsonse.text = this
                }

                // The content is shown only after the rows, status and note are all set, so the
                // user never sees a half-filled screen.
                stateview.showContent()
            }

            override fun onError(exception: Throwable) {
                stateview.showRetry()
            }

            override fun onStart() {
                stateview.showLoading()
            }
        })
    }

    // The "refund_id" extra written here is the key that initViews reads back into mId.
    companion object {
        fun start(c: Context, id: String) {
            c.startActivity(Intent(c, RefundDetailsActivity::class.java).putExtra("refund_id", id))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result code other than 15 is ignored. A 15 refetches the details and also sets the
        // refresh flag.
        if (resultCode == 15) {
            request(mId)
            SPUtils.getInstance().put("refresh_refund", true)
        }
    }

}
