/*
 * Drives the buying screens end to end under Robolectric. Each test gets a fresh ShopServer that
 * MMApi is pointed at, plus a logged-in user; it seeds the cart or addresses through MMApi, then
 * taps through the real activities on a Device and checks the shown texts and the server's state.
 * call runs one MMApi request and returns its entity, so setup and checks read the server
 * directly, while the screens are checked through their views.
 */
package com.bririvan.eshop.buy

import android.content.Intent
import android.os.Looper
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.bean.BalanceBean
import com.bririvan.eshop.core.bean.CreateOrderSuccessBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.bean.ShopcarBean
import com.bririvan.eshop.core.bean.TempOrderBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.Utils
import com.bririvan.eshop.mvp.OrderConfirmContract
import com.bririvan.eshop.mvp.presenter.OrderConfirmPresenter
import com.bririvan.eshop.stub.device.Device
import com.bririvan.eshop.stub.server.ShopServer
import com.bririvan.eshop.ui.activity.CouponsChooseActivity
import com.bririvan.eshop.ui.activity.NewShopcarActivity
import com.bririvan.eshop.ui.activity.OrderConfirmActivity
import com.bririvan.eshop.ui.activity.OrderPayActivity
import com.bririvan.eshop.ui.activity.PayResultActivity
import com.bririvan.eshop.ui.activity.ShopSession.Companion.call
import com.bririvan.eshop.ui.activity.logIn
import com.bririvan.eshop.ui.fragment.CarFragment
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The cart, the order confirmation and the payment on the device stand-in against the server
 * replacement, logged in as the seed user (balance 1000.00, trade password 123456).
 */
@RunWith(RobolectricTestRunner::class)
class BuyJobsTest {
    /**
     * Created anew in setUp for each test and stopped in tearDown.
     */
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        // the tools' statics outlive a test's app: drop them, or an earlier test's "refresh_car" reloads the cart twice
        listOf(SPUtils::class.java to "sInstance", CacheDiskUtils::class.java to "instance").forEach { (c, f) ->
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
        // Runs after the statics are cleared, so the tools start over on this test's application.
        Utils.init(RuntimeEnvironment.getApplication())
        server = ShopServer(0)
        // Every MMApi request in the test, whether from the helpers or from the screens, goes to
        // this server.
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl())
        logIn()
    }

    @After
    fun tearDown() = server.stop()


    /**
     * The cart as the server holds it, with each element cast to ShopcarBean.
     */
    private fun cart() = call<List<*>> { MMApi.queryShopCar(it) }.map { it as ShopcarBean }

    /**
     * Each pair is a goods id and a count, sent as one TempOrderBean line; the answer is the
     * priced pre-order that the confirmation screen takes.
     */
    private fun preOrder(vararg lines: Pair<String, String>) =
            call<PreOrderBean> { MMApi.createTempOrder(lines.map { (id, n) -> TempOrderBean(id, n) }, it) }

    /** Adds an address and answers the id of the default one. */
    private fun addAddress(name: String, default: String): String {
        call<String> { MMApi.addAddress("建国路1号", "110000", "110100", "110105", name, "13900000000", default, "", "", "", "", "", it) }
        // Answers the default address's id, whichever address that is, so adding a non-default
        // address after a default one still answers the first. With no default address, first
        // throws and fails the test.
        return call<List<AddressListBean>> { MMApi.getAddressList(1, it) }.first { it.is_default == "1" }.auto_id
    }

    /**
     * Fails the test through !! when the row at that position is not laid out.
     */
    private fun row(d: Device, position: Int, id: Int): View =
            d.activity().findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerview)
                    .findViewHolderForLayoutPosition(position)!!.itemView.findViewById(id)

    @Test
    fun confirmationTakesTheDefaultAddressOrAsksForOne() {
        val shown = mutableListOf<String>()
        // The presenter gets the application as its context and a recording view, so its address
        // logic runs without the activity.
        val presenter = OrderConfirmPresenter(RuntimeEnvironment.getApplication())
        presenter.attachView(object : OrderConfirmContract.OrderConfrimView {
            override fun showAddressAdd() { shown += "add" }
            override fun showDefultAddress() { shown += presenter.address!!.consignee }
            override fun showLoading() {}
            override fun showError() {}
            override fun <T> showContent(data: T) {}
            override fun showEmpty() {}
        })
        // With no address yet, the presenter asks to add one; after a default and a non-default
        // address are added, it shows the default one's consignee.
        presenter.getDefultAddress(); settle { shown.size == 1 }
        addAddress("张三", "1")
        addAddress("李四", "0")
        presenter.getDefultAddress(); settle { shown.size == 2 }
        assertEquals(listOf("add", "张三"), shown)
    }

    /**
     * Polls up to 201 times, running the main looper's pending work and sleeping 20 ms between
     * checks, so about four seconds at most; on a timeout it returns quietly and the caller's
     * assertion reports the failure.
     */
    private fun settle(done: () -> Boolean) {
        for (i in 0..200) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun cartQuantitiesSelectionAndCheckout() {
        call<Any> { MMApi.addShopcar("1011", "1", it) }
        call<Any> { MMApi.addShopcar("1031", "2", it) }
        val d = Device().start(NewShopcarActivity::class.java.name, Intent()).waitFor(800)
        assertEquals("¥149.00", d.text("sum"))          // a fresh cart starts fully selected: 59 + 2 x 45
        // One more of 1011 at 59 gives 2 x 59 + 2 x 45 = 208.
        row(d, 0, R.id.add).performClick(); d.settle()
        assertEquals("2", cart().first { it.goods_id == "1011" }.goods_number)
        assertEquals("¥208.00", d.text("sum"))
        // Row 1 holds goods 1031; unticking it leaves 2 x 59 = 118.
        row(d, 1, R.id.checkbox).performClick(); d.settle()
        assertEquals("¥118.00", d.text("sum"))          // the deselected line leaves the total
        assertEquals("结算(1)", d.text("sum_btn"))
        // Ticked again before checkout, so the confirmation shows the full 208.00.
        row(d, 1, R.id.checkbox).performClick(); d.tap("sum_btn")
        assertEquals(OrderConfirmActivity::class.java.name, d.activity().javaClass.name)
        assertEquals("实付款: ¥208.00", d.text("total_price"))
    }

    @Test
    fun minusAtOneRemovesTheLineAfterConfirming() {
        call<Any> { MMApi.addShopcar("1011", "1", it) }
        call<Any> { MMApi.addShopcar("1031", "1", it) }
        val d = Device().start(NewShopcarActivity::class.java.name, Intent()).waitFor(800)
        // At a count of one, the minus button asks for confirmation, and tapping 确定 removes the
        // line from the server's cart.
        row(d, 0, R.id.min).performClick(); d.settle().tap("确定")
        assertEquals(listOf("1031"), cart().map { it.goods_id })
        assertEquals("¥45.00", d.text("sum"))
        d.tap("sum_btn")                                  // the selection moved up with the row left
        assertEquals("实付款: ¥45.00", d.text("total_price"))
    }

    @Test
    fun theCartScreenRecreatedHoldsOneCart() {
        // Recreates the activity after setup; the cart fragment must not be added a second time.
        val c = Robolectric.buildActivity(NewShopcarActivity::class.java).setup().recreate()
        assertEquals(1, c.get().supportFragmentManager.fragments.count { it is CarFragment })
    }

    @Test
    fun confirmWithAddressCouponAndIdCard() {
        addAddress("张三", "1")
        addAddress("李四", "0")
        val bean = preOrder("1011" to "1", "1021" to "1")   // 1021 ships cross-border: the ID number is asked for
        val d = Device().start(OrderConfirmActivity::class.java.name, Intent().putExtra("data", bean).putExtra("activity_id", "")
                .putExtra("is_gift", false))
        // The screen opens on the default address; picking the other one in the address list
        // replaces it.
        assertTrue(d.text("address_name")!!.startsWith("张三"))
        d.tap("address_layout").tap("李四")
        assertTrue(d.text("address_name")!!.startsWith("李四"))
        val coupons = d.activity().findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerview)
        // Layout position 2 is the coupon row, which opens the chooser because this pre-order has
        // usable coupons; the first coupon is then picked there.
        coupons.findViewHolderForLayoutPosition(2)!!.itemView.performClick(); d.settle()
        assertEquals(CouponsChooseActivity::class.java.name, d.activity().javaClass.name)
        d.activity().findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerview)
                .findViewHolderForLayoutPosition(0)!!.itemView.performClick(); d.settle()
        assertEquals("实付款: ¥248.00", d.text("total_price"))   // 258.00 less 10.00
        // The first tap opens the ID dialog because the chosen address holds no ID number; the
        // second, with the input still empty, only shows a toast.
        d.tap("commit").tap("commit")
        assertTrue(d.screen().contains("toast: 请输入身份证号"))
        d.type("idcard_input", "110105199001011234").tap("commit")
        assertEquals(OrderPayActivity::class.java.name, d.activity().javaClass.name)
        // The pay screen shows the amount with a full-width yuan sign.
        assertEquals("￥248.00", d.text("order_price"))
    }

    @Test
    fun payFromBalanceWithTradePassword() {
        val address = addAddress("张三", "1")
        val bean = preOrder("1031" to "2")
        // The order is created straight through MMApi, with "-1" for no coupon and an empty
        // activity id, so the pay screen is the only screen driven.
        val order = call<CreateOrderSuccessBean> { MMApi.createOrder(bean, address, "-1", "", "", "", "", it) }
        val d = Device().start(OrderPayActivity::class.java.name, Intent().putExtra("data", order).putExtra("status", 1))
        // A wrong password shows a toast and leaves the pay screen open; the waits let the
        // password input appear before typing.
        d.tap("pay_btn").waitFor(300).type("payinput", "111111")
        assertTrue(d.screen().contains("toast: 支付密码错误"))
        assertEquals(OrderPayActivity::class.java.name, d.activity().javaClass.name)
        d.waitFor(300).type("payinput", "123456")
        assertEquals(PayResultActivity::class.java.name, d.activity().javaClass.name)
        // 1000.00 less 2 x 45.00 leaves 910; the cached user entity holds it as "910.0", while the
        // server answers "910.00".
        assertEquals("910.0", CacheDiskUtils.getInstance().getSerializable<LoginBean>("user_entity").balance)
        assertEquals("910.00", call<BalanceBean> { MMApi.getBalance(it) }.balance)
    }
}
