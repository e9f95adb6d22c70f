/*
 * Opens an order's details from the order list and checks the status, consignee, address, goods
 * and total shown. It also checks the divider count on a reused row and that 复制 copies the order
 * number. The order is created through ShopSession before the list starts, so the list loads it
 * from the server.
 */
package com.bririvan.eshop.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import com.bririvan.eshop.R
import com.bririvan.eshop.stub.device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OrderDetailsJobTest {

    @Test
    fun aGoodsRowOpensTheOrdersDetailsAndTheOrderNumberCopies() {
        // One unpaid order holds both goods, which gives the 待付款 status and the ¥ 104.00 amount
        // checked below.
        val order = ShopSession().order("1011", "1031")
        val d = Device().start(OrderlistActivity::class.java, "page" to 1).tap("樱花沐浴露")
        assertTrue(d.activity() is OrderDetailsActivity)
        assertEquals("待付款", d.text("order_status"))
        assertEquals("张三", d.textOf(R.id.name))
        assertEquals("广东省深圳市南山区 科技园1号", d.text("address"))
        d.screen().let { assertTrue(it, "氨基酸洁面乳" in it && "订单金额:" in it && "¥ 104.00" in it) }
        val recycled = d.activity().findViewById<RecyclerView>(R.id.recyclerview).rebound(0, 0)
        assertEquals(1, recycled.findViewById<RecyclerView>(R.id.recycler).itemDecorationCount) // one divider after a rebind
        d.tap("复制")
        assertTrue(d.screen().contains("已复制到剪切板"))
        val clipboard = d.activity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text must be the number the server gave the order.
        assertEquals(order.sn, clipboard.text.toString())
    }
}
