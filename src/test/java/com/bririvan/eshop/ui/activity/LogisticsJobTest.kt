/*
 * Follows a paid, shipped order from the order list to its express tracking page. It then checks
 * that LogisticsProgressActivity lists the order's traces newest first, with the timeline drawn
 * between the markers. ShopSession makes the order with a platform delay of one second, and the
 * Device waits 1.5 s, longer than that delay, before opening page 3 of the list.
 */
package com.bririvan.eshop.ui.activity

import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import com.bririvan.eshop.R
import com.bririvan.eshop.stub.device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LogisticsJobTest {

    @Test
    fun theExpressRowOfAShippedOrderOpensItsTrackingPageAndTheOlderScreenListsTracesNewestFirst() {
        val order = ShopSession(platformDelaySeconds = 1).order("1051", paid = true)
        val d = Device().waitFor(1500).start(OrderlistActivity::class.java, "page" to 3).tap("大地色眼影盘")
        // Row 1 in recyclerview3 is the express row; tapping it opens UserProtocalActivity, whose
        // web view loads the express page for the order's sn.
        d.tapRow(1, 0, R.id.recyclerview3)
        assertTrue(d.activity() is UserProtocalActivity)
        val web = d.activity().findViewById<WebView>(R.id.webview)
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("express.html?sn=${order.sn}"))

        d.start(LogisticsProgressActivity::class.java, "orderid" to order.orders_id!!)
        val rows = Regex("#text_timeline_title \"([^\"]*)\"").findAll(d.screen()).map { it.groupValues[1] }.toList()
        assertEquals(listOf("商家已发货，顺丰速运 SF${order.sn}", "订单已支付，等待商家发货", "订单已提交"), rows)
        val list = d.activity().findViewById<RecyclerView>(R.id.recyclerview)
        // Draws each row's time marker onto a canvas that only records lines: a line starting at y
        // 0 counts as above the marker, and any other as below it.
        fun lines(row: Int) = mutableListOf<String>().also { lines ->
            list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.time_marker).draw(object : Canvas() {
                override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) { lines += if (startY == 0f) "above" else "below" }
            })
        }
        // The first row has a line only below, the middle row has both, and the last row has a
        // line only above.
        assertEquals(listOf(listOf("below"), listOf("above", "below"), listOf("above")), (0..2).map { lines(it) }) // the timeline starts and ends at the markers
    }
}
