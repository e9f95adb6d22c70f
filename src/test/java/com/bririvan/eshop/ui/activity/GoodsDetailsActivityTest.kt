package com.bririvan.eshop.ui.activity

import android.content.ClipboardManager
import android.content.Intent
import android.support.v4.view.ViewPager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.stub.device.Device
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlin.concurrent.thread

class GoodsDetailsActivityTest : GuestShop() {

    @After
    fun tearDown() {
        // the tools keep their instances in statics; drop them so later tests start from a fresh app
        listOf(SPUtils::class.java to "sInstance", CacheDiskUtils::class.java to "instance").forEach { (c, f) ->
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
    }

    private fun details(id: String) =
            Device().start("com.bririvan.eshop.ui.activity.GoodsDetailsActivity", Intent().putExtra("id", id))

    @Test
    fun detailsShowPriceAndSizesFromTheServer() {
        val d = details("101")
        assertEquals("¥59.00", d.text("price"))
        assertEquals("氨基酸洁面乳", d.text("goods_title"))
        d.tap("choose_size")
        // Goods 101 has two sizes, and both are shown once the size chooser opens.
        assertTrue(d.screen(), d.screen().contains("100ml") && d.screen().contains("150ml"))
    }

    @Test
    fun materialRowDownloadCopiesTheTextAndSavesThePictures() {
        logIn()
        val d = Device().start("com.bririvan.eshop.ui.activity.MaterialActivity", Intent().putExtra("id", "101"))
        d.tap("下载素材")
        assertTrue(d.screen(), d.screen().contains("dialog: com.bririvan.eshop.ui.widget.DownloadDialog"))
        d.tap("download_btn").waitFor(2000)
        val screen = d.screen()
        assertTrue(screen, screen.contains("toast: 保存成功"))
        // The material text goes to the clipboard, and the first clip item begins with it.
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!
        assertTrue(clip.getItemAt(0).text.startsWith("春季敏感肌怎么护理"))
    }

    @Test
    fun materialPicturesThatCannotBeFetchedCloseTheLoadingAndSaySo() {
        logIn()
        // With no pictures saved earlier, the download has to fetch them.
        File(Constants.ESHOP_PATH).deleteRecursively() // no picture saved by an earlier download
        val d = Device().start("com.bririvan.eshop.ui.activity.MaterialActivity", Intent().putExtra("id", "101"))
        server.stop() // the network drops before the download
        // Glide's disk cache has to be cleared off the main thread, so this runs on a worker that
        // is joined before going on.
        thread { Glide.get(d.activity()).clearDiskCache() }.join() // and the pictures are not in Glide's cache
        var screen = d.tap("下载素材").tap("download_btn").waitFor(2000).screen()
        // Both failure paths must close their progress text as well as show the error toast.
        assertTrue(screen, screen.contains("toast: 图片下载失败,请重试") && !screen.contains("正在下载"))
        screen = d.tap("分享").tap("朋友圈").waitFor(2000).screen()
        assertTrue(screen, screen.contains("toast: 下载图片失败,请重试") && !screen.contains("正在为您下载"))
    }

    @Test
    fun sharePictureIsMadeFromAnAlbumOfTwo() {
        // Deleting the share picture first shows that the details screen makes it anew.
        File(Constants.TEMP_PATH + "share.jpg").delete()
        details("101").waitFor(2000)
        assertTrue(File(Constants.TEMP_PATH + "share.jpg").exists())
    }

    @Test
    fun photoPreviewCountsAndDescribesThePhotos() {
        val d = Device().start("com.bririvan.eshop.ui.activity.PhotoPreviewActivity", Intent()
                .putExtra("urlList", arrayListOf(server.baseUrl() + "a.png", server.baseUrl() + "b.png")).putExtra("position", 1)
                .putExtra("descriptionList", arrayListOf("正面", "背面")))
        // Position 1 of two photos shows as 2/2 with the second description; moving the pager to 0
        // changes it to 1/2.
        assertEquals("2/2", d.text("positionTv"))
        assertEquals("背面", d.text("descriptionTv"))
        d.activity().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        assertEquals("1/2", d.text("positionTv"))
    }

    @Test
    fun chosenSizeAndNumberGoIntoTheCartAndItsCount() {
        logIn()
        val d = details("101").tap("choose_size").tap("150ml").tap("add").tap("add")
        // Size 150ml at quantity 3, reached with two taps on add: the price shows 79.00 and the
        // cart count becomes 3.
        assertEquals("¥79.00", d.text("price"))
        d.tap("add_to_car")
        assertEquals("3", d.text("car_num"))
    }

    @Test
    fun buyNowWithAChosenSizeReachesOrderConfirmation() {
        logIn()
        // Buy now with 150ml chosen must land on OrderConfirmActivity within one second.
        val d = details("101").tap("buy_now").tap("150ml").tap("buy_layout").waitFor(1000)
        assertEquals(d.screen(), "OrderConfirmActivity", d.activity().javaClass.simpleName)
    }
}
