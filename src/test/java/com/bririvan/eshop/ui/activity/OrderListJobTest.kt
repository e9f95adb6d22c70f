/*
 * Walks the order list tabs through a whole order's life: unpaid, paid, shipped, received. Orders
 * are placed and paid through ShopSession and MMApi while the screen is open. The test waits out
 * the platform delay before the paid order moves to 待收货. Afterwards it checks the server's own
 * order list to confirm the actions reached it. A second test checks that a recreated screen keeps
 * the tab it was started on.
 */
package com.bririvan.eshop.ui.activity

import com.bririvan.eshop.core.bean.OrderListBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.stub.device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OrderListJobTest {

    @Test
    fun tabsListTheirOrdersAndPayLogisticsAndConfirmReceiptFire() {
        // With a six second delay, the paid order only reaches 待收货 after the waitFor(6500) below.
        val shop = ShopSession(platformDelaySeconds = 6)
        shop.order("1011", "1031")
        val paid = shop.order("1051")
        val d = Device().start(OrderlistActivity::class.java, "page" to 1)
        d.screen().let { assertTrue(it, "氨基酸洁面乳" in it && "樱花沐浴露" in it && "大地色眼影盘" in it && "去付款" in it) }
        // Pays the 1051 order behind the screen's back, so the tabs must reload to show it under
        // 待发货.
        ShopSession.call<String> { MMApi.payUseBalance(paid.sn, "123456", it) }
        d.tab("待发货").screen().let { assertTrue(it, "大地色眼影盘" in it && "申请退款" in it && "去付款" !in it && "氨基酸洁面乳" !in it) }
        d.tab("全部").screen().let { assertTrue(it, "氨基酸洁面乳" in it && "大地色眼影盘" in it) }

        // 6500 ms covers the 6 s delay, so the order is now shipped and offers 确认收货.
        d.waitFor(6500).tab("待收货").screen().let { assertTrue(it, "大地色眼影盘" in it && "确认收货" in it && "去付款" !in it) }
        d.tap("查看物流")
        assertTrue(d.activity() is UserProtocalActivity)
        assertEquals("物流详情", d.text("titlebar_title"))
        d.back().tap("确认收货").tap("确认")
        assertTrue(d.screen().let { "收货成功" in it && "大地色眼影盘" !in it })
        val orders = ShopSession.call<List<*>> { MMApi.getOrderList("all", 1, it) }.map { it as OrderListBean }
        // After receipt is confirmed, the server reports now_status "5" for that order.
        assertEquals("5", orders.single { it.order_id == paid.orders_id }.now_status)

        d.tab("待付款").tap("去付款")
        assertTrue(d.activity() is OrderPayActivity)
        d.tap("立即支付").type("payinput", "123456")
        assertTrue(d.screen().contains("支付成功"))
        // Paying the remaining order from its pay screen must leave no unpaid orders on the
        // server.
        assertTrue(ShopSession.call<List<*>> { MMApi.getOrderList("wait_pay", 1, it) }.isEmpty())
    }

    @Test
    fun recreatedScreenKeepsItsTab() {
        val shop = ShopSession()
        shop.order("1011")
        shop.order("1051", paid = true)
        // Page 2 lists the paid 1051 order but not the unpaid 1011, so the check at the end shows
        // which tab survived the recreate.
        val d = Device().start(OrderlistActivity::class.java, "page" to 2)
        d.activity().recreate()
        d.waitFor(600).screen().let { assertTrue(it, "大地色眼影盘" in it && "氨基酸洁面乳" !in it) }
    }
}
