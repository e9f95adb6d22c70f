/*
 * Loads one group's goods into goods, which keeps each item's price as loaded, and rebuilds the
 * shown list whenever a selection or the markup changes. list() maps every item to a copy with the
 * adjusted price, so markups do not build up: a new dialog value replaces the old one. The forward
 * button joins the ticked items' name, sn and adjusted price and copies that text.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.bean.SpecialBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.ClipboardUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.ui.adapter.ForwordAdapter
import com.bririvan.eshop.ui.widget.AddpriceDialog
import kotlinx.android.synthetic.main.activity_forward.*

/** Batch forward: a group's goods, their 代购价 (market_price) moved by the AddpriceDialog amount; the ticked ones are copied to forward. */
class ForwordAvtivity : BaseActivity() {

    private val mAdapter = ForwordAdapter()
    private val goods = mutableListOf<SpeciaBean.DataBean>()
    /** Added to every market_price: type 0 (加价) adds the amount, type 1 (减价) takes it off. */
    private var markup = 0

    override fun getLayoutId() = R.layout.activity_forward

    override fun initViews() {
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            goods[position] = goods[position].copy(selected = !goods[position].selected)
            list()
        }
        titlebar.setOnRightClickListener {
            AddpriceDialog(this).apply {
                confirmListener = { type, point ->
                    markup = if (type == 0) point else -point
                    list()
                }
            }.show()
        }
        forward.click {
            // Reads the adapter's data, so the copied prices are the adjusted ones. Items are
            // separated by a blank line.
            val text = mAdapter.data.filter { it.selected }.joinToString("\n\n") {
                "${it.minPriceGoods.goods_name}\n货号:${it.minPriceGoods.sn}\n代购价:¥${it.minPriceGoods.market_price}"
            }
            if (text.isEmpty()) T.show(this, "请选择要转发的商品", 2) else {
                ClipboardUtils.copyText(text)
                T.show(this, "已复制，可粘贴转发", 2)
            }
        }
        // A missing group_id is sent as an empty string.
        MMApi.getForward(1, 100, intent.getStringExtra("group_id") ?: "", object : RequestCallBack<SpecialBean>() {
            override fun onSuccess(entity: SpecialBean?, message: String) {
                goods.addAll(entity!!.data)
                list()
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(this@ForwordAvtivity)
            }
        })
    }

    // Each call starts from the unadjusted goods, so the markup is applied exactly once per
    // rebuild. Prices are formatted to two decimals.
    private fun list() = mAdapter.setNewData(goods.map {
        it.copy(minPriceGoods = it.minPriceGoods.copy(market_price = String.format("%.2f", it.minPriceGoods.market_price.toFloat() + markup)))
    })

    companion object {
        fun start(c: Context, groupId: String) {
            c.startActivity(Intent(c, ForwordAvtivity::class.java).putExtra("group_id", groupId))
        }
    }
}
