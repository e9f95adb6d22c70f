/*
 * Shows the coupons a caller passes in and returns the one the user taps. `start` opens the screen
 * with request code 10087 and puts the list under "data". `initViews` reads that list back and
 * fills the adapter. A tap sends back result code 10086 with the coupon's name, id, type, derate
 * and discount, then closes the screen.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.ui.adapter.ChooseCouponAdapter
import kotlinx.android.synthetic.main.activity_choose_coupons.*

class CouponsChooseActivity : BaseActivity() {
    companion object {
        /**
         * The caller gets the choice in its `onActivityResult`, matching request code 10087.
         */
        fun start(c: Activity, data: ArrayList<PreOrderBean.AvailableCouponBean>) {
            c.startActivityForResult(Intent(c, CouponsChooseActivity::class.java).putExtra("data", data), 10087)
        }
    }

    private lateinit var mChooseCouponAdapter: ChooseCouponAdapter

    override fun initViews() {
        // The cast is unchecked, so the extra must be the list that `start` put in.
        val data = intent.getSerializableExtra("data") as ArrayList<PreOrderBean.AvailableCouponBean>

        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerItemDecoration(OrientationHelper.VERTICAL, 20, resources.getColor(R.color.white)))
        mChooseCouponAdapter = ChooseCouponAdapter()
        recyclerview.adapter = mChooseCouponAdapter
        mChooseCouponAdapter.setNewData(data)
        // `position` indexes `data`, the same list given to the adapter, so each row maps to its
        // coupon.
        mChooseCouponAdapter.setOnItemClickListener { adapter, view, position ->
            setResult(10086,
                    Intent()
                            .putExtra("coupon_name", data[position].coupon_name)
                            .putExtra("coupon_id", data[position].distribute_id)
                            .putExtra("coupon_type", data[position].coupon_type)
                            .putExtra("derate", data[position].derate)
                            .putExtra("discount", data[position].discount)
            )
            // Closing after `setResult` returns that result to the caller.
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_coupons
    }

}
