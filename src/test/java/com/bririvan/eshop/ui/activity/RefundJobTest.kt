/*
 * Follows two paid orders from 待收货 into after-sales. One order gets a return request with a
 * reason, text and three pictures. The other order's request is made and then cancelled, which
 * puts it back among the orders waiting for receipt. After the platform delay, the first order's
 * return is approved, and the logistics entered move it to 货物已发出. ShopSession's fifteen second
 * delay is waited out twice with waitFor(15500).
 */
package com.bririvan.eshop.ui.activity

import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.OrderListBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.stub.device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RefundJobTest {

    @Test
    fun applyWithReasonAndPicturesFollowSendGoodsBackAndCancelAnother() {
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }
        // Writes three small PNGs to DCIM for the picture picker.
        for (i in 1..3) File(dcim, "p$i.png").outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val shop = ShopSession(platformDelaySeconds = 15)
        val returned = shop.order("1051", paid = true)
        val cancelled = shop.order("1061", paid = true)
        // Waiting 15.5 s past the 15 s delay lets both orders ship before the list opens.
        val d = Device().waitFor(15500).start(OrderlistActivity::class.java, "page" to 3)

        // Row 1 is the 1051 order, as the 大地色眼影盘 description confirms.
        d.tapRow(1, R.id.cancel)
        assertEquals("大地色眼影盘", d.text("describe"))
        assertTrue(d.tap("commit").screen().contains("请选择退款原因"))
        d.tap("reason_layout").tap("货物损坏").type("edit_reason", "盒子压坏了")
        for (i in 1..3) d.tap("add_pic").tap("p$i.png")
        // After three pictures the add button hides, so no fourth can be added.
        assertEquals(View.GONE, d.activity().findViewById<View>(R.id.add_pic).visibility)
        assertTrue(d.tap("commit").screen().contains("提交成功"))

        d.tapRow(0, R.id.cancel).tap("reason_layout").tap("质量原因").tap("commit")
        d.tab("售后").tapRow(0, R.id.refund_details)
        assertEquals("当前进度:退货/退款申请成功,平台正在处理", d.text("now_status"))
        assertTrue(d.tap("取消申请").screen().contains("取消成功"))
        val waiting = ShopSession.call<List<*>> { MMApi.getOrderList("wait_take", 1, it) }.map { (it as OrderListBean).order_id }
        // The cancelled request puts 1061 back among the orders awaiting receipt, while 1051 stays
        // in after-sales.
        assertEquals(listOf(cancelled.orders_id), waiting)

        // A second 15.5 s wait lets the platform act on the return, so its details now say to send
        // the goods back.
        d.waitFor(15500).start(OrderlistActivity::class.java, "page" to 4).tapRow(0, R.id.refund_details)
        assertEquals("当前进度:同意退货,请将货品寄回", d.text("now_status"))
        d.tap("填写物流信息").tap("layout1").tap("顺丰速运").type("edit", "SF1234567890").tap("commit")
        assertTrue(d.activity() is RefundDetailsActivity)
        assertEquals("当前进度:货物已发出", d.text("now_status"))
        // The order number shows exactly once, so the details screen is not filled twice.
        assertEquals(1, Regex("订单编号").findAll(d.screen()).count())
        val after = ShopSession.call<List<*>> { MMApi.getOrderList("after_sell", 1, it) }.map { it as OrderListBean }
        // The server lists only the returned order, with refund_status 5.
        assertEquals(listOf(returned.orders_id to 5), after.map { it.order_id to it.refund_status })
    }
}
