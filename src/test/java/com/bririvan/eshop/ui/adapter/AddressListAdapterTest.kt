/*
 * Binds two addresses into `AddressListAdapter` inside a plain activity's `RecyclerView`. It lays
 * the list out at a fixed 1080x1920 size so the rows get view holders, then checks the second
 * row's text and that its delete button reports its position.
 */
package com.bririvan.eshop.ui.adapter

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.AddressListBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddressListAdapterTest {

    @Test
    fun rowsShowTheAddressesAndDeleteReachesTheListenerWithItsPosition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recyclerView = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(recyclerView)
        val adapter = AddressListAdapter(activity)
        recyclerView.adapter = adapter
        val clicks = mutableListOf<Pair<Int, Int>>()
        // Records each child click as the clicked view's id paired with the adapter position.
        adapter.setOnItemChildClickListener { _, view, position -> clicks += view.id to position }
        adapter.setNewData(listOf(
                AddressListBean(consignee = "张三", cellphone = "13800000001", province_name = "浙江", city_name = "杭州", areas_name = "西湖区", addr = "文三路1号", is_default = "1"),
                AddressListBean(consignee = "李四", cellphone = "13800000002", province_name = "江苏", city_name = "南京", areas_name = "鼓楼区", addr = "中山路2号")
        ).toMutableList())
        // Without a measure and layout pass the list creates no view holders, and
        // `findViewHolderForAdapterPosition` would return `null`.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 1920)

        val row = recyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        fun text(id: Int) = row.findViewById<TextView>(id)!!.text.toString()
        assertEquals("李四", text(R.id.name))
        // The address line joins province, city, area and street with no separators, e.g.
        // 江苏+南京+鼓楼区+中山路2号.
        assertEquals("江苏南京鼓楼区中山路2号", text(R.id.address))
        // The second address leaves `is_default` unset, so its checkbox shows the label offered
        // for a non-default address.
        assertEquals("设为默认", text(R.id.defult_checkbox))
        row.findViewById<View>(R.id.delete)!!.performClick()
        // Exactly one click is expected, from the delete view, with position 1.
        assertEquals(listOf(R.id.delete to 1), clicks)
    }
}
