/*
 * Exercises the Find tab in Robolectric with native graphics. Before each test a `ShopServer` is
 * started on a port fixed for the whole class, Retrofit's global domain is pointed at it, the seed
 * user logs in, and the feed caches and that user's saved draft are removed. Screens are hosted in
 * a bare `AppCompatActivity` through `host`, and are driven by taps, broadcasts and direct adapter
 * calls. Results are read from `FindAdapter` data, the device's screen dump (which lists toasts)
 * or the API through `call`. `until` polls for asynchronous outcomes, and the server is stopped
 * after each test.
 */
package com.bririvan.eshop.ui.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.FindBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.stub.device.Device
import com.bririvan.eshop.stub.server.ShopServer
import com.bririvan.eshop.ui.activity.CommentActivity
import com.bririvan.eshop.ui.activity.MyFindActivity
import com.bririvan.eshop.ui.activity.ShopSession.Companion.call
import com.bririvan.eshop.ui.activity.logIn
import com.bririvan.eshop.ui.activity.offline
import com.bririvan.eshop.ui.activity.pull
import com.bririvan.eshop.ui.activity.scrollToEnd
import com.bririvan.eshop.ui.adapter.CommentAdapter
import com.bririvan.eshop.ui.adapter.CreatFindAdapter
import com.bririvan.eshop.ui.adapter.FindAdapter
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.ServerSocket

/** The Find tab (feeds, posting, comments, my posts), on the device stand-in against the server replacement, under the app's own App. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FindJobsTest {
    companion object {
        /**
         * The port is picked once by opening and closing a socket on port 0; every test's server
         * reuses it because the upload host setting is only read once, as the app starts.
         */
        private val port = ServerSocket(0).use { it.localPort }

        // AppLike builds the Qiniu uploader from this setting as the app starts, before @Before.
        @BeforeClass @JvmStatic
        fun qiniuHost() { System.setProperty("eshop.qiniu_host", "127.0.0.1:$port") }
    }

    private lateinit var server: ShopServer
    private val device by lazy { Device() }

    @Before
    fun up() {
        server = ShopServer(port)
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl())
        val user = logIn()
        // The "_saved" key holds this user's draft; removing it keeps an earlier test's draft from
        // being restored.
        listOf("find_cache", "find_hot_cache", user.user_id + "_saved").forEach { CacheDiskUtils.getInstance().remove(it) }
    }

    @After
    fun down() = server.stop()

    @Test
    fun browseBothFeedsSearchThemDownloadAndSharePictures() {
        // The user's own post: the articles feed is expected to hold 3 entries and the hot feed
        // only this post.
        call<String> { MMApi.createFind("洁面乳用了一个月", "我的晒单", "", "", it) }
        val base = host(BaseFindFragment.newInstance()) as BaseFindFragment
        // The base fragment's two children, taken in order as articles then hot.
        val (articles, hot) = base.childFragmentManager.fragments.map { it as FindFragment }
        until("articles") { titles(articles).size == 3 }
        search(base, "口红")
        until("search") { titles(articles) == listOf("口红色号怎么选") }

        // The "find_current" broadcast with position 1 switches to the hot feed and makes it load.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("find_current").putExtra("position", 1))
        until("hot posts") { titles(hot) == listOf("我的晒单") }
        search(base, "没有这个")
        // An empty result shows a visible "暂无数据" placeholder rather than an empty list alone.
        until("no match") { ArrayList<View>().also { hot.view!!.findViewsWithText(it, "暂无数据", View.FIND_VIEWS_WITH_TEXT) }.any { it.isShown } }

        RuntimeEnvironment.getApplication().sendBroadcast(Intent("find_current").putExtra("position", 0))
        until("articles back") { titles(articles).size == 3 }
        val post = adapter(articles).data[0]
        // `lookCount` is a string; it is captured before the download and the share, which
        // together must add 2 on the server.
        val looks = post.lookCount.toInt()
        row(articles, R.id.download)
        device.tap("download_btn")
        until("saved") { device.screen().contains("toast: 保存成功") }
        // Each picture is saved under `ESHOP_PATH` as its file name without extension plus ".jpg",
        // e.g. ".../a.png" becomes "a.jpg".
        post.pic_url.forEach { assertTrue(File(Constants.ESHOP_PATH + it.substringAfterLast("/").substringBefore(".") + ".jpg").exists()) }
        row(articles, R.id.share)
        device.tap("wechat")
        until("counted") { serverLooks(post.id) == looks + 2 }
        // The row's own count must follow the server's, not only the server side.
        until("shown") { adapter(articles).data[0].lookCount == (looks + 2).toString() }
    }

    @Test
    fun publishPostWithTitleTextTwoPicturesAndGood() {
        // Two 40x40 PNGs are written to DCIM so the picker has pictures named p1.png and p2.png to
        // tap.
        pictures("p1.png", "p2.png")
        val edit = FindEditFragment()
        edit.show((host(null) as AppCompatActivity).supportFragmentManager, "find")
        device.settle().type("edittext", "洁面乳用了一个月，很温和").tap("img").tap("p1.png").tap("p2.png").tap("确定")
        // Feeds the fragment a goods pick as request 333 with result 334, carrying the good's
        // title, image and id "101".
        edit.onActivityResult(333, 334, Intent().putExtra("title", "氨基酸洁面乳").putExtra("img", server.baseUrl() + "img/g101a.png").putExtra("goodid", "101"))
        // Publishing without a title is refused with a toast before anything is sent.
        assertTrue(device.tap("发布").screen().contains("toast: 标题不能为空!"))
        device.type("edit_title", "一个月体验").tap("发布")
        until("published") { device.screen().contains("toast: 发布成功") }
        val mine = call<ArrayList<FindBean>> { MMApi.getUserFindList("1", it) }
        assertEquals(listOf("一个月体验"), mine.map { it.title })
        assertEquals("101", mine[0].goods_id)
        // Both pictures must have been uploaded, so their URLs start with the server's upload
        // prefix for posts.
        assertEquals(2, mine[0].pic_url.count { it.startsWith(server.baseUrl() + "upload/createFind_") })
    }

    @Test
    fun publishesWithTheAddSlotSwipedAwayAndDeletingItsOnlyPictureBringsTheSlotBack() {
        pictures("p1.png")
        val edit = FindEditFragment()
        edit.show((host(null) as AppCompatActivity).supportFragmentManager, "find")
        device.settle().type("edit_title", "一张图").type("edittext", "很温和").tap("img").tap("p1.png").tap("确定")
        // With one picture the add slot sits at position 1; swiping it away must not stop
        // publishing later.
        swipeAway(edit, 1)
        device.tap("img").tap("删除")
        // Deleting the only picture leaves one row: the add slot is back.
        assertEquals(1, edit.view!!.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
        device.tap("img").tap("p1.png").tap("确定")
        swipeAway(edit, 1)
        device.tap("发布")
        until("published") { device.screen().contains("toast: 发布成功") }
        assertEquals(1, call<ArrayList<FindBean>> { MMApi.getUserFindList("1", it) }[0].pic_url.size)
    }

    @Test
    fun aPictureThatFailsToDownloadEndsInTheRetryToast() {
        // The post's picture URL is not expected to download, so saving and sharing must both
        // fail.
        call<String> { MMApi.createFind("内容", "坏图", server.baseUrl() + "upload/gone.jpg", "", it) }
        val base = host(BaseFindFragment.newInstance()) as BaseFindFragment
        val hot = base.childFragmentManager.fragments[1] as FindFragment
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("find_current").putExtra("position", 1))
        until("hot posts") { titles(hot) == listOf("坏图") }
        row(hot, R.id.download)
        device.tap("download_btn")
        // The condition also requires the progress text to be gone, so the dialog must close on
        // failure.
        until("save failed") { device.screen().let { it.contains("toast: 图片下载失败,请重试") && !it.contains("保存中") } }
        row(hot, R.id.share)
        device.tap("moment")
        until("share failed") { device.screen().let { it.contains("toast: 图片下载失败,请重试") && !it.contains("正在为您下载") } }
    }

    @Test
    fun aRefreshLeavesSearchSoTheNextPageIsOfTheWholeFeed() {
        call<String> { MMApi.createFind("内容", "口红试色", "", "", it) }
        // Eleven posts in all, so the whole feed spans more than one page; the final check expects
        // exactly 11 rows after one more page.
        repeat(10) { i -> call<String> { MMApi.createFind("内容", "日常$i", "", "", it) } }
        val base = host(BaseFindFragment.newInstance()) as BaseFindFragment
        val hot = base.childFragmentManager.fragments[1] as FindFragment
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("find_current").putExtra("position", 1))
        until("hot posts") { titles(hot).size >= 10 }
        search(base, "口红")
        until("search") { titles(hot) == listOf("口红试色") }
        // Refreshing while a search is shown must leave the search, so the list is the whole feed
        // again.
        hot.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).pull()
        until("refreshed") { titles(hot).size >= 10 }
        hot.view!!.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter(hot).itemCount - 1)
        // Scrolling to the last row asks for the next page; `settle` inside the condition lets
        // that load run. Eleven rows means the page came from the whole feed, not from the search.
        until("next page") { device.settle(); titles(hot).size == 11 }
    }

    @Test
    fun unsavedDraftIsKeptForTheUserAndRestored() {
        val activity = host(null)
        FindEditFragment().show((activity as AppCompatActivity).supportFragmentManager, "find")
        // Leaving with text and choosing to keep saves the draft for this user; a second fragment
        // under another tag must restore both fields.
        device.settle().type("edit_title", "草稿标题").type("edittext", "草稿内容").tap("titlebar_left").tap("保留")
        FindEditFragment().show(activity.supportFragmentManager, "find2")
        device.settle()
        assertEquals("草稿标题", device.text("edit_title"))
        assertEquals("草稿内容", device.text("edittext"))
    }

    @Test
    fun myPostsListsOwnPostsAndDeletesOne() {
        call<String> { MMApi.createFind("内容一", "帖子一", "", "", it) }
        call<String> { MMApi.createFind("内容二", "帖子二", "", "", it) }
        device.start(MyFindActivity::class.java.name, Intent())
        // `MyFindActivity` hosts its list as a `FindFragment` tagged "find".
        val mine = device.activity().let { (it as AppCompatActivity).supportFragmentManager.findFragmentByTag("find") as FindFragment }
        until("listed") { titles(mine).toSet() == setOf("帖子一", "帖子二") }
        val gone = adapter(mine).data[0].title
        // In the user's own list, the row's `download` view opens the delete confirmation.
        row(mine, R.id.download)
        device.tap("确定")
        until("deleted") { device.screen().contains("toast: 删除成功") }
        assertEquals(1, titles(mine).size)
        // The remaining row must match what the server still lists for user "1".
        assertEquals(titles(mine), call<ArrayList<FindBean>> { MMApi.getUserFindList("1", it) }.map { it.title })
        assertTrue(gone !in titles(mine))
    }

    @Test
    fun deletingAPostAlreadyGoneKeepsTheRowAndSaysWhy() {
        call<String> { MMApi.createFind("内容", "旧帖", "", "", it) }
        device.start(MyFindActivity::class.java.name, Intent())
        val mine = (device.activity() as AppCompatActivity).supportFragmentManager.findFragmentByTag("find") as FindFragment
        until("listed") { titles(mine) == listOf("旧帖") }
        // The post is deleted on the server behind the app's back, so the app's later delete is
        // refused and the row must stay.
        call<String> { MMApi.deleteFind(adapter(mine).data[0].auto_id, it) }
        row(mine, R.id.download)
        device.tap("确定")
        until("refused") { device.screen().contains("toast: 内容不存在") }
        assertEquals(listOf("旧帖"), titles(mine))
    }

    @Test
    fun commentsAreReadAndWrittenAndAnEmptyOneIsRefused() {
        device.start(CommentActivity::class.java.name, Intent().putExtra("id", "1"))
        assertTrue(device.tap("发表").screen().contains("toast: 你还没有填写评论"))
        device.type("edit", "很有用，谢谢").tap("发表")
        // The screen dump quotes view text, so this finds the new comment shown in the list.
        until("commented") { device.screen().contains("\"很有用，谢谢\"") }
        assertTrue(device.screen().contains("TextView #name \"我\""))
        // A successful post clears the input field.
        assertEquals("", device.text("edit"))
        CacheDiskUtils.getInstance().remove("user_entity") // a guest: no user cached
        device.start(CommentActivity::class.java.name, Intent().putExtra("id", "1"))
        until("shown to a guest") { device.screen().contains("TextView #name \"店长\"") }
    }

    @Test
    fun aRefreshAfterAFailedPageShowsPageOneOnceAndEveryRefreshStopsItsSpinner() {
        // Eleven comments on post "1"; after the refresh all of them must appear once each, newest
        // first.
        repeat(11) { n -> call<String> { MMApi.commitComment("2", "1", "评论$n", it) } }
        device.start(CommentActivity::class.java.name, Intent().putExtra("id", "1"))
        val comments = device.activity().findViewById<RecyclerView>(R.id.recyclerview).adapter as CommentAdapter
        val spinner = device.activity().findViewById<SwipeRefreshLayout>(R.id.refresh)
        // Scrolling to the end while offline makes the next-page load fail; the refresh that
        // follows online must replace the list, not append to it.
        device.offline(server) { scrollToEnd() }.pull()
        assertEquals((10 downTo 0).map { "评论$it" }, comments.data.map { it.content })
        // The spinner must stop both after a successful refresh and after an offline one.
        assertFalse(spinner.isRefreshing)
        device.offline(server) { pull() }
        assertFalse(spinner.isRefreshing)
    }

    /**
     * Returns the activity when no fragment is given, otherwise the fragment once `commitNow` has
     * attached it.
     */
    private fun host(fragment: Fragment?): Any {
        device.start(AppCompatActivity::class.java.name, Intent())
        val activity = device.activity() as AppCompatActivity
        if (fragment == null) return activity
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        device.settle()
        return fragment
    }

    private fun search(base: BaseFindFragment, word: String) {
        // Passing `true` submits the query, as pressing search on the keyboard would.
        base.view!!.findViewById<SearchView>(R.id.search_layout).setQuery(word, true)
        device.settle()
    }

    private fun adapter(f: FindFragment) = f.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as FindAdapter

    /**
     * Article rows carry `article_name`, while user posts have only a title.
     */
    private fun titles(f: FindFragment) = adapter(f).data.map { it.article_name ?: it.title }

    private fun row(f: FindFragment, id: Int) {
        val rv = f.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Always clicks in row 0, which must already be laid out.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(id).performClick()
        device.settle()
    }

    /**
     * Reads the count from page 1 of the feed, so the post must be on that page or `first` throws.
     */
    private fun serverLooks(id: String) =
        call<ArrayList<FindBean>> { MMApi.getFindList(1, it) }.first { it.id == id }.lookCount.toInt()

    /** Ends a swipe of the row at [position] as the drag-and-swipe helper does. */
    private fun swipeAway(edit: FindEditFragment, position: Int) {
        val rv = edit.view!!.findViewById<RecyclerView>(R.id.recyclerview)
        (rv.adapter as CreatFindAdapter).onItemSwiped(rv.findViewHolderForAdapterPosition(position)!!)
        device.settle()
    }

    private fun pictures(vararg names: String) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }
        names.forEachIndexed { i, n ->
            File(dir, n).outputStream().use {
                // The first picture is red and the others blue, so the files are not identical.
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(if (i == 0) Color.RED else Color.BLUE) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }

    private fun until(what: String, cond: () -> Boolean) {
        // Checks up to 60 times, 100 ms apart, about six seconds in all; on timeout the error
        // carries the screen dump.
        repeat(60) { if (cond()) return; device.waitFor(100) }
        throw AssertionError("timed out: $what\n" + device.screen())
    }
}
