package com.bririvan.eshop.ui.activity

import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.bean.CreateOrderSuccessBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.bean.TempOrderBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.Utils
import com.bririvan.eshop.stub.device.Device
import com.bririvan.eshop.stub.server.ShopServer
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The server replacement with the seed user signed in as the app keeps it (cached LoginBean), and orders placed through its actions. */
class ShopSession(platformDelaySeconds: Int = 30) {
    val server: ShopServer
    private val address: String

    init {
        // The server reads this property when it is built, so it is set just before ShopServer is
        // constructed.
        System.setProperty("eshop.platform_delay", "$platformDelaySeconds")
        server = ShopServer(0)
        System.clearProperty("eshop.platform_delay") // read once by the server; later tests' servers keep their default
        Utils.init(RuntimeEnvironment.getApplication())
        // Every request the app makes through Retrofit goes to this server from here on.
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl())
        // Logging in must come first because the address is added for the logged-in user.
        logIn()
        address = addAddress()
    }

    fun order(vararg skus: String, paid: Boolean = false) = placeOrder(address, *skus, paid = paid)

    companion object {
        // Runs an asynchronous API request and blocks until its callback fires. A failure rethrows
        // the error, and a null success entity fails on the final `!!`.
        fun <T> call(request: (RequestCallBack<T>) -> Unit): T {
            var result: Result<T?>? = null
            request(object : RequestCallBack<T>() {
                override fun onSuccess(entity: T?, message: String) { result = Result.success(entity) }
                override fun onError(exception: Throwable) { result = Result.failure(exception) }
            })
            // Waits at most 1000 rounds of 10 ms (about 10 s) plus main-looper idling. If no
            // callback arrives, result is still null and `result!!` throws.
            repeat(1000) {
                // Callbacks are posted to the main looper, so it has to be idled or result never
                // gets set.
                if (result == null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
            }
            return result!!.getOrThrow()!!
        }
    }
}

/** Logs in and caches the user as the login screen does: the user, the login flag, the API entity reset. */
fun logIn(phone: String = "13800000000", psw: String = "123456"): LoginBean =
        ShopSession.call<List<LoginBean>> { MMApi.loginPsw(phone, psw, it) }[0].also {
            // The first user in the response is taken, so an empty response throws here.
            CacheDiskUtils.getInstance().put("user_entity", it)
            SPUtils.getInstance().put("user_login", true)
            MMApi.resetEntity()
        }

/** Adds a default address (张三, 科技园1号) for the logged-in user; its id, as the user's first address. */
fun addAddress(): String {
    ShopSession.call<String> { MMApi.addAddress("科技园1号", "440000", "440300", "440305", "张三", "13800000000", "1", "", "", "", "", "", it) }
    // Page 1's first address is taken as the one just added. This holds while it is the user's
    // only address.
    return ShopSession.call<List<AddressListBean>> { MMApi.getAddressList(1, it) }[0].auto_id
}

/** The logged-in user orders one of each of [skus] to [address], paid from the balance if [paid]. */
fun placeOrder(address: String, vararg skus: String, paid: Boolean = false): CreateOrderSuccessBean {
    // Each sku is ordered at quantity "1". The temp order must exist first because createOrder
    // takes its PreOrderBean.
    val pre = ShopSession.call<PreOrderBean> { MMApi.createTempOrder(skus.map { TempOrderBean(it, "1") }, it) }
    val order = ShopSession.call<CreateOrderSuccessBean> { MMApi.createOrder(pre, address, "", "", "", "", "", it) }
    // Pays order.sn from the balance with a fixed password. An unpaid order is returned as
    // created.
    if (paid) ShopSession.call<String> { MMApi.payUseBalance(order.sn, "123456", it) }
    return order
}

/** Taps the view [id] (0: the row itself) in row [row] of the list [list] on screen. */
fun Device.tapRow(row: Int, id: Int, list: Int = R.id.recyclerview): Device {
    fun lists(v: View): List<RecyclerView> = when {
        // Hidden subtrees are skipped, so lists on pages that are not shown are never tapped.
        !v.isShown -> emptyList()
        v is RecyclerView && v.id == list -> listOf(v)
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
        else -> emptyList()
    }
    // When several shown lists match, the one with a visible rect on screen is chosen. `single`
    // throws if none or more than one qualifies, and a row that is not laid out fails on `!!`.
    val found = lists(activity().window.decorView)
    (found.singleOrNull() ?: found.single { it.getGlobalVisibleRect(android.graphics.Rect()) }).findViewHolderForAdapterPosition(row)!!.itemView.let { if (id == 0) it else it.findViewById<View>(id) }.performClick()
    return settle()
}

/** Binds one new row of this list to row [first], then to row [second], as a recycled row is rebound; the row. */
fun RecyclerView.rebound(first: Int, second: Int): View {
    // The cast lets bindViewHolder accept a holder of any type the adapter creates.
    @Suppress("UNCHECKED_CAST") val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // Binding one holder twice exposes any state the first item leaves behind in the view.
    return a.createViewHolder(this, a.getItemViewType(first)).also { a.bindViewHolder(it, first); a.bindViewHolder(it, second) }.itemView
}

/**
 * Extras must be Serializable to go into the Intent.
 */
fun Device.start(cls: Class<*>, vararg extras: Pair<String, java.io.Serializable>): Device =
        start(cls.name, Intent().apply { extras.forEach { putExtra(it.first, it.second) } })

/** Picks a tab of the order list; the pager's scroll animation is run to its end as frames drawn on a screen would. */
fun Device.tab(title: String): Device {
    tap(title).waitFor(600)
    activity().findViewById<android.support.v4.view.ViewPager>(R.id.viewpager).run { computeScroll(); computeScroll() }
    return settle()
}

fun Device.textOf(id: Int): String = activity().findViewById<android.widget.TextView>(id).text.toString()

/** Pulls this list down to refresh as a finger would: the spinner shows and the listener runs. */
fun SwipeRefreshLayout.pull() {
    // Setting isRefreshing does not call the refresh listener, so the listener is read from the
    // private mListener field and called directly.
    isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Pulls the refresh layout [id] of the current screen. */
fun Device.pull(id: Int = R.id.refresh): Device {
    activity().findViewById<SwipeRefreshLayout>(id).pull()
    return settle()
}

/** Plays [steps] with [server] out of reach (the app pointed at a closed port), then points the app back at it. */
fun Device.offline(server: ShopServer, steps: Device.() -> Device): Device {
    // Requests to a closed local port fail, so the steps see a network error.
    RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:1/")
    // The `finally` points the app back at the server even when a step throws, so later steps and
    // tests reach it.
    try { return steps() } finally { RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl()) }
}

/** Scrolls the list [list] from its top through its middle to its last row, as a finger paging through it would. */
fun Device.scrollToEnd(list: Int = R.id.recyclerview): Device {
    // With 11 rows this scrolls to positions 0, 5 and 10.
    val rows = activity().findViewById<RecyclerView>(list).adapter!!.itemCount
    listOf(0, rows / 2, rows - 1).forEach { activity().findViewById<RecyclerView>(list).scrollToPosition(it); waitFor(100) }
    return waitFor(200)
}
