/*
 * Drives the home screen list by picking a layout from each item's type, and three of those types
 * build a nested RecyclerView with its own child adapter. Type -1 shows a sideways strip of one
 * group's goods with its header and times, type 2 a four-column grid from type2Data, and type 3 up
 * to two goods rows. Type 1 shows only the first entry of type1Data. type1Data and type2Data are
 * shared state read with non-null assertions, so the caller must set them before those rows bind.
 * Taps inside nested lists open NewSpecialActivity when the "user_login" flag is set, and
 * otherwise show a prompt and open login.
 */
package com.bririvan.eshop.ui.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.HomeGoodsBean
import com.bririvan.eshop.core.tools.AdaptScreenUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.TimeUtils
import com.bririvan.eshop.core.tools.color
import com.bririvan.eshop.core.tools.loadImageCenter
import com.bririvan.eshop.ui.activity.NewLoginActivity
import com.bririvan.eshop.ui.activity.NewSpecialActivity
import java.text.SimpleDateFormat
import java.util.Locale

class MainAdapter(val c :Context,data: List<HomeGoodsBean.DataBean>): BaseMultiItemQuickAdapter<HomeGoodsBean.DataBean, BaseViewHolder>(data) {
    /**
     * Only element 0 is read, by type-1 rows.
     */
    var type1Data: List<HomeGoodsBean.DataBean>?=null
    /**
     * Fills the type-2 grid whole, and grid tap positions index into it.
     */
    var type2Data: List<HomeGoodsBean.DataBean>?=null
    // item view types and their layouts
    init {
        addItemType(1, R.layout.item_home_type1)
        addItemType(-1, R.layout.item_main)
        addItemType(2, R.layout.item_home_type2)
        addItemType(3, R.layout.item_home_type3)
    }
    override fun convert(helper: BaseViewHolder, item: HomeGoodsBean.DataBean) {
        when (helper.itemViewType) {
            -1->{
                helper.getView<RecyclerView>(R.id.recycler).apply {
                    // Turning off vertical scrolling keeps the strip moving sideways only, so
                    // vertical drags belong to the outer list.
                    layoutManager = object : LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                    isNestedScrollingEnabled=false
                }.adapter=MainGoodsAdapter().apply {
                    // A fresh child adapter is built on every bind and replaces the one a recycled
                    // holder had.
                    setNewData(item.goods_list)
                    // Any tap opens the whole group, not the tapped goods: the row item's auto_id
                    // and group_name are passed with "1".
                    setOnItemClickListener { _, _, _ ->
                        if (SPUtils.getInstance().getBoolean("user_login")) {
                            NewSpecialActivity.start(c, item.auto_id, item.group_name, "1")
                        }else{
                            T.show(c, "请先登录", 2)
                            NewLoginActivity.start(c)
                        }
                    }
                }
                helper.getView<ImageView>(R.id.logo).apply {
                    loadImageCenter(this, item.group_pic)
                }
                helper.setText(R.id.title,item.group_name)
                        .setText(R.id.label,item.alt)
                if (item.end_time!=null)
                {
                    // end_time is in seconds, so it is multiplied by 1000 for millis; "HH" is the
                    // 24-hour clock.
                    helper.setText(R.id.end_date,TimeUtils.millis2String(item.end_time.toLong() * 1000, SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())))
                }
                if (item.public_time!=null)
                {
                    // Example: 12 goods gives "12款  MM-dd HH:mm:ss  开场".
                    helper.setText(R.id.date,item.goods_number.toString()+"款  "+TimeUtils.millis2String(item.public_time.toLong() * 1000, SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()))+"  开场")
                }
                // join_spot and batch_forward taps are reported to MainAdapter's child-click
                // listener.
                helper.addOnClickListener(R.id.join_spot)
                helper.addOnClickListener(R.id.batch_forward)
            }
            2->{
                helper.getView<RecyclerView>(R.id.recycler).apply {
                    // Four columns, so eight groups fill two rows.
                    layoutManager = GridLayoutManager(c,4)
                    isNestedScrollingEnabled=false
                    // The decoration pair is added on the first bind only, so a reused holder keeps
                    // one pair.
                    if (itemDecorationCount == 0) {
                        addItemDecoration(DividerItemDecoration(LinearLayoutManager.HORIZONTAL, 1, c.resources.getColor(R.color.line_color)))
                        addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL, 1, c.resources.getColor(R.color.line_color)))
                    }
                }.adapter=HomeType2Adapter().apply {
                    // The grid shows the whole type2Data list, not this row item's own goods.
                    setNewData(type2Data)
                    setOnItemClickListener { _, _, position ->
                        if (SPUtils.getInstance().getBoolean("user_login")) {
                            // position is the tapped cell's index, so the group comes from
                            // type2Data rather than from this row item.
                            NewSpecialActivity.start(c, type2Data!![position].auto_id, type2Data!![position].group_name,"1")
                        }else{
                            T.show(c, "请先登录", 2)
                            NewLoginActivity.start(c)
                        }
                    }
                }
            }
            3->{
                helper.getView<RecyclerView>(R.id.recycler).apply {
                    // A default LinearLayoutManager stacks the goods vertically.
                    layoutManager= LinearLayoutManager(c)
                    isNestedScrollingEnabled=false
                    // The divider is attached on the first bind only, so reused holders keep one.
                    if (itemDecorationCount == 0) RecyclerViewDivider.with(c)
                            .size(AdaptScreenUtils.pt2Px(1f))
                            .color(color(this,R.color.line_color))
                            .hideLastDivider().build().addTo(this)
                }.adapter=HomeType3Adapter().apply {
                    // With no goods, the child adapter is attached empty and gets no click
                    // listener.
                    if (item.goods_list.isNotEmpty()) {
                        // slice(0..1) keeps indices 0 and 1, so five goods show the first two,
                        // while one or two goods show as they are.
                        setNewData(if (item.goods_list.size>2) {
                            item.goods_list.slice(0..1)
                        } else {
                            item.goods_list
                        })
                        setOnItemClickListener { _, _, _ ->
                            if (SPUtils.getInstance().getBoolean("user_login")) {
                                NewSpecialActivity.start(c, item.auto_id, item.group_name, "1")
                            }else{
                                T.show(c, "请先登录", 2)
                                NewLoginActivity.start(c)
                            }
                        }
                    }
                }
            }
            1->{
                helper.getView<ImageView>(R.id.img3).apply {
                    // Type-1 rows ignore item and take the picture, name and alt from
                    // type1Data[0].
                    loadImageCenter(this, this@MainAdapter.type1Data!![0].group_pic)
                }
                helper.setText(R.id.title_3,type1Data!![0].group_name)
                        .setText(R.id.label_3,type1Data!![0].alt)
                // All three areas report to the same child-click listener, which has to tell them
                // apart by view id.
                helper.addOnClickListener(R.id.layout_1)
                helper.addOnClickListener(R.id.layout_2)
                helper.addOnClickListener(R.id.layout_3)
            }
        }
    }
}
