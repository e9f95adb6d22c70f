/*
 * Shows one order's details, fetched by the id passed in the launching Intent, across a header
 * area and three lists. initViews sets up the lists and starts the request, and it wires
 * stateview's retry button to run the request again. request fills the header text views and gives
 * each adapter its data. The money and data lists pair each label from a string array with a value
 * at the same index. Rows in the data list can be copied to the clipboard, and a tracking-number
 * row opens a logistics page with the URL from the "express" extra.
 */
package com.bririvan.eshop.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.SimpleBean
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.OrderDetailsBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.ui.adapter.OrderDetailsDataAdapter
import com.bririvan.eshop.ui.adapter.OrderDetailsMoneyAdapter
import com.bririvan.eshop.ui.adapter.OrderDeteilsAdapter
import kotlinx.android.synthetic.main.activity_orderdetails.*

class OrderDetailsActivity :BaseActivity(){

    companion object {
        /**
         * Puts the order id under "id" and the logistics URL under "express"; initViews and the
         * item click listener read back these same keys.
         */
        fun start(c:Context,id:String,express_url:String){
            c.startActivity(Intent(c,OrderDetailsActivity::class.java).putExtra("id",id).putExtra("express",express_url))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_orderdetails
    }

    private lateinit var detailsAdapter: OrderDeteilsAdapter
    private lateinit var orderDetailsMoneyAdapter:OrderDetailsMoneyAdapter
    private lateinit var orderDetailsDataAdapter: OrderDetailsDataAdapter

    // Set in initViews before the first request, which passes it to getOrderDetails.
    private lateinit var mId:String
    override fun initViews() {
        mId = intent.getStringExtra("id")
        detailsAdapter = OrderDeteilsAdapter(this)
        recyclerview.layoutManager= LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL,20,resources.getColor(R.color.line_color)))
        recyclerview.adapter=detailsAdapter
        request()
        stateview.setOnRetryClickListener {
            request()
        }



        recyclerview2.layoutManager= LinearLayoutManager(this)
        recyclerview2.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL,2,resources.getColor(R.color.line_color)))
        recyclerview3.layoutManager = LinearLayoutManager(this)
        recyclerview3.addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL,2,resources.getColor(R.color.line_color)))
        orderDetailsMoneyAdapter= OrderDetailsMoneyAdapter()
        orderDetailsDataAdapter= OrderDetailsDataAdapter()
        recyclerview2.adapter=orderDetailsMoneyAdapter
        recyclerview3.adapter=orderDetailsDataAdapter

        // A child-view click copies that row's value (not its label) to the clipboard and shows a
        // toast.
        orderDetailsDataAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
               val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.text=(orderDetailsDataAdapter.data[position] as SimpleBean).value
                T.show(this@OrderDetailsActivity, "已复制到剪切板",Toast.LENGTH_LONG)
            }
        }

        // Only position 1 is handled, because request inserts the tracking-number row at index 1.
        // The key check is still needed: with no express number, index 1 holds the payment-method
        // row instead.
        orderDetailsDataAdapter.setOnItemClickListener { adapter, view, position ->
            when(position){
                1->{
                    val bean = adapter.data[position] as SimpleBean
                    if (bean.key.contains("快递单号")){
                        UserProtocalActivity.start(this,intent.getStringExtra("express"),"物流详情")
                    }
                }
            }
        }


    }

    private fun request() {
        MMApi.getOrderDetails(mId,object :RequestCallBack<OrderDetailsBean>(){
            override fun onStart() {
                stateview.showLoading()
            }

            override fun onSuccess(entity: OrderDetailsBean?, message: String) {
                order_status.text=entity?.status_name
                order_status_date.text=entity?.create_time
                name.text=entity?.consignee
                phone.text=entity?.cellphone
                address.text=entity?.address

                // Only this line asserts non-null, so a null entity throws here after the header
                // fields above have been set.
                val nowStatus = entity!!.now_status
                // Maps now_status "1", "2" or "3" to a status message; any other value clears the
                // label.
                order_status_label.text =  when(nowStatus){
                     "1"->{"待付款"}
                    "2"->{"您的收货信息已经收到,请耐心等待"}
                    "3"->{"您的订单已发货,请注意查收"}
                    else->{""}
                }

                val beanList : MutableList<OrderDetailsBean>  = arrayListOf(entity)
                detailsAdapter.setNewData(beanList)
                val list1= ArrayList<SimpleBean>()
                val list2= ArrayList<SimpleBean>()

                // Goods total is the sum of quantity times unit price, e.g. 2 × 9.5 plus 1 × 3
                // gives 22.0, shown as "¥ 22.00".
                var goodsTotal = 0f
                entity.goods_list.forEach { bean ->
                    goodsTotal += bean.goods_number.toFloat()*bean.goods_price.toFloat()
                }
                // A null cost becomes "0" and is shown as "¥ 0.00". A value that isn't numeric
                // makes toFloat throw.
                val cost = entity.cost ?: "0"
                // The coupon row shows "无" (none) when coupon_save_money is empty or "0";
                // otherwise it shows the saving with a "省¥" prefix.
                val list3= arrayListOf(
                        "¥ ${String.format("%.2f",cost.toFloat())}",
                        "¥ ${String.format("%.2f",goodsTotal)}",
                        if (entity.coupon_save_money.isNotEmpty() && entity.coupon_save_money!="0") "省¥${entity.coupon_save_money}" else "无",
                        "¥0")
                val list4= arrayListOf(
                        entity.sn,
                        "微信支付",
                        entity.pay_sn,
                        entity.create_time,
                        entity.pay_time)

                // Each label takes the value at its own index, so the money label array may have
                // no more than four entries and the data label array no more than five. Any value
                // past the last label is dropped.
                resources.getStringArray(R.array.order_details_money_label_array).forEachIndexed { index, s ->
                    list1.add(SimpleBean(s,list3[index]))
                }

                resources.getStringArray(R.array.order_details_data_label_array).forEachIndexed { index, s ->
                    list2.add(SimpleBean(s,list4[index]))
                }

                if (!entity.express.isNullOrEmpty()){
                    // Added after the labelled rows so that it sits second, the position the item
                    // click listener checks.
                    list2.add(1, SimpleBean("快递单号:",entity.express))
                }

                orderDetailsMoneyAdapter.setNewData(list1)
                orderDetailsDataAdapter.setNewData(list2)

                stateview.showContent()
            }

            // Errors are handed to handleThrowable, and then the retry view is shown, whose button
            // calls request again.
            override fun onError(exception: Throwable) {
                exception.handleThrowable(this@OrderDetailsActivity)
                stateview.showRetry()
            }

        })
    }
}
