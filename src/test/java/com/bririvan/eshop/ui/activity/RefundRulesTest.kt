/*
 * Checks refund rules against ShopSession's server without waiting on shipping. A paid order not
 * yet shipped is refunded whole with a reason and no pictures. The logistics form validates its
 * fields in order, company before number, and only then asks the server, which refuses because the
 * refund waits for no goods.
 */
package com.bririvan.eshop.ui.activity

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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RefundRulesTest {

    /**
     * Reads the server's after-sales orders, so each test checks what the server recorded.
     */
    private fun afterSale() = ShopSession.call<List<*>> { MMApi.getOrderList("after_sell", 1, it) }.map { it as OrderListBean }

    @Test
    fun anOrderNotYetShippedIsRefundedWholeWithAReasonOnly() {
        val order = ShopSession().order("1051", paid = true)
        val d = Device().start(OrderlistActivity::class.java, "page" to 2).tap("申请退款")
        // The upload area is hidden, so an unshipped order is refunded on a reason alone.
        assertEquals(View.GONE, d.activity().findViewById<View>(R.id.upload_layout).visibility)
        d.tap("reason_layout").tap("个人原因").tap("commit")
        // The refunded order reaches after-sales with now_status "6".
        assertEquals(listOf(order.orders_id to "6"), afterSale().map { it.order_id to it.now_status })
    }

    @Test
    fun sendingGoodsBackWantsACompanyThenANumberAndARefundWaitingForThem() {
        val order = ShopSession().order("1051", paid = true)
        // Files the refund directly through MMApi, so the form opens on a refund that needs no
        // goods back.
        ShopSession.call<String> { MMApi.refundNoDispatch(order.orders_id!!, "个人原因", it) }
        val d = Device().start(InputLogisticsActivity::class.java, "id" to afterSale()[0].refund_id)
        assertTrue(d.tap("commit").screen().contains("请选择物流公司"))
        d.tap("layout1").tap("圆通速递")
        assertEquals("圆通速递", d.text("company"))
        assertTrue(d.tap("commit").screen().contains("请填写运单号"))
        // Both fields are now filled, so the server's refusal shows and the screen stays open.
        assertTrue(d.type("edit", "YT1").tap("commit").screen().contains("当前不需要填写退货物流"))
        assertTrue(d.activity() is InputLogisticsActivity)
    }
}
