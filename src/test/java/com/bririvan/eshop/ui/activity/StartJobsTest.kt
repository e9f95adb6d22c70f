package com.bririvan.eshop.ui.activity

import android.content.Intent
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.ui.fragment.BaseFindFragment
import com.bririvan.eshop.ui.fragment.CarFragment
import com.bririvan.eshop.ui.fragment.HomeFragment
import com.bririvan.eshop.ui.fragment.HtmlHomeFragment
import com.bririvan.eshop.ui.fragment.NewUserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartJobsTest : AccountRig() {

    @Before
    fun freshTask() = AppManager.finishAllActivity() // the stack outlives earlier tests' activities

    @Test
    fun launcherShowsTheGuideOverHomeWithItsFourTabsOnTheFirstStart() {
        // Without "is_first" the splash routes to the guide after its wait; the guide's button
        // then stores `true` and opens `HomeActivity`.
        SPUtils.getInstance().remove("is_first")
        assertTrue(device.launch().activity() is SplashActivity)
        assertTrue(device.waitFor(2000).activity() is GuideActivity)
        // The pager is jumped straight to page 2, where `guide_btn` is tapped, rather than swiped
        // there.
        device.activity()!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        device.tap("guide_btn")
        assertTrue(SPUtils.getInstance().getBoolean("is_first"))
        val pager = (device.activity() as HomeActivity).findViewById<ViewPager>(R.id.viewpager)
        assertEquals(listOf(HtmlHomeFragment::class, BaseFindFragment::class, CarFragment::class, NewUserFragment::class),
                (0..3).map { (pager.adapter as FragmentPagerAdapter).getItem(it)::class })
        // The order ends on 首页 so every tap changes the page; the tab name is each assertion's
        // message.
        listOf("发现" to 1, "购物车" to 2, "我的" to 3, "首页" to 0).forEach { (tab, page) ->
            device.tap(tab)
            assertEquals(tab, page, pager.currentItem)
        }
    }

    @Test
    fun aStaleTokenOpensTheLoginScreen() {
        logIn()
        ShopSession.call<List<LoginBean>> { MMApi.loginPsw("13800000000", "123456", it) } // a login elsewhere: the cached token is stale
        device.launch().waitFor(2000)
        assertFalse(SPUtils.getInstance().getBoolean("user_login")) // the splash drops the stale login
        // A guest tapping login in the cart tab must reach the login screen, with the login flag
        // still `false`.
        device.tap("购物车").tap("login_btn").waitFor(1000)
        assertTrue(device.activity() is NewLoginActivity)
        assertFalse(SPUtils.getInstance().getBoolean("user_login"))
    }

    @Test
    fun homePageLinksOpenTheScreensTheyName() {
        logIn()
        device.start(HomeActivity::class.java.name, android.content.Intent())
        mapOf("gotologin" to NewLoginActivity::class, "goInviteDown" to FiveOneActivity::class,
                "goCatogryList" to KindActivity::class, "goGiftList" to GiftBagActivity::class,
                "goGoodsList&value=202&title=new&type=1" to NewSpecialActivity::class,
                "bannerclick&value=http%3A%2F%2F127.0.0.1%2Fad.html" to AdWebView::class,
                "bannerclick&value=2_201" to NewSpecialActivity::class, "bannerclick&value=3" to GiftBagActivity::class,
                "bannerclick&value=4_104" to GoodsDetailsActivity::class, "goGoodDetail&value=104" to GoodsDetailsActivity::class,
                "goNoticeList" to MessageKindActivity::class, "goGoodSearch" to SearchActivity::class,
                "goSeckillList" to SeckillActivity::class,
                "buygiftDetailMessage&child_id=9011&auto_id=901" to GiftbagDetailsActivity::class,
                "confirOrderDetai&goods_info=%5B%7B%22goods_id%22%3A%221061%22%2C%22goods_number%22%3A%222%22%7D%5D" to OrderConfirmActivity::class
        ).forEach { (link, screen) ->
            assertEquals(link, screen, device.link("js://bririvan?function=$link").activity()!!::class)
            // Going back returns to `HomeActivity`, so each next link is opened from home.
            device.back()
        }
        // A `bannerclick` with an empty value opens nothing, so home stays on top.
        assertTrue(device.link("js://bririvan?function=bannerclick&value=").activity() is HomeActivity)
    }

    @Test
    fun theNativeHomeShowsARefreshThatSucceedsAfterAFailedLoad() {
        CacheDiskUtils.getInstance().remove("home_cache")
        val home = HomeFragment.newInstance()
        // The fragment's first load happens with the server unreachable, so it shows the failure
        // text; the later refresh runs against the reachable server.
        device.offline(server) {
            start(AppCompatActivity::class.java.name, Intent())
            (activity() as AppCompatActivity).supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
            waitFor(1000)
        }
        assertTrue(device.screen().contains("加载失败，点击重试"))
        SPUtils.getInstance().put("need_refresh_home", true)
        // Becoming visible with "need_refresh_home" set is what makes the fragment reload.
        home.userVisibleHint = true
        val s = device.waitFor(1000).screen()
        assertFalse(s, s.contains("加载失败，点击重试"))
    }

    @Test
    fun aDeepLinkOpensHome() {
        // Home shows the deep link's query parameter as "test = 42".
        val s = device.view("bririvan://eshop?test=42").screen()
        assertTrue(device.activity() is HomeActivity)
        assertTrue(s, s.contains("test = 42"))
    }

    @Test
    fun theAdPageBridgeTellsTheUserIdOnlyToPagesOfTheShopServer() {
        val user = logIn()
        start(AdWebView::class.java, Intent().putExtra("url", server.baseUrl() + "ad.html"))
        val web = device.activity().findViewById<WebView>(R.id.webview)
        val bridge = shadowOf(web).getJavascriptInterface("android") as AdWebView.JsGetId
        // `onPageStarted` is called directly, as the web view would call it; the bridge answers by
        // the URL of the page started last.
        fun shown(url: String) = web.webViewClient.onPageStarted(web, url, null) // as the web view starts the page it loads
        shown(server.baseUrl() + "ad.html")
        assertEquals(user.user_id, bridge.getLoginUser())
        device.link("http://203.0.113.7/offer.html")
        shown("http://203.0.113.7/offer.html")
        // After a page outside the server's base URL has started, the bridge returns an empty
        // string instead of the user id.
        assertEquals("", bridge.getLoginUser())
    }
}
