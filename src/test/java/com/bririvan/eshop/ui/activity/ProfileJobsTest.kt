/*
 * Checks the profile screens against ProfileRig's server: user info edits, addresses, teams, the
 * invite page and invite records. ProfileRig points the API and the uploads at that server, and
 * the @After hook stops it after each test. Each test logs in first, then drives screens started
 * by class name. It then checks the screen, the cached user_entity, or the user that logIn()
 * returns from the server, so client and server state are both confirmed.
 */
package com.bririvan.eshop.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.webkit.WebView
import android.widget.EditText
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.stub.device.Device
import com.bririvan.eshop.stub.server.member
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileJobsTest {
    private val rig = ProfileRig()

    /**
     * Stops the rig's server after every test, so each test starts with a new one.
     */
    @After
    fun tearDown() = rig.stop()

    private fun start(name: String, extras: Intent = Intent()) = Device().start("com.bririvan.eshop.ui.activity.$name", extras)

    /**
     * Reads the user that the screens wrote to the disk cache.
     */
    private fun cachedUser() = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean

    /** Types into a row of the address form, whose fields share one id. */
    private fun row(d: Device, i: Int, text: String) {
        // The rows share one id, so the field is found by its adapter position rather than by id.
        val a = d.activity() as EditAddressActivity
        (a.mAdapter.getViewByPosition(a.findViewById<RecyclerView>(R.id.recyclerview), i, R.id.item_delivery_info) as EditText).setText(text)
        // settle lets the change be handled before the next tap reads the form.
        d.settle()
    }

    @Test
    fun profileEditsReachTheServerAndShowAfterARestart() {
        logIn()
        // Writes an 8×8 PNG into DCIM, so the avatar picker has a file named me.png to choose.
        val pic = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "me.png")
        pic.parentFile!!.mkdirs()
        pic.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val d = start("UserInfoActivity")
        d.tap("昵称").type("input", "小王").tap("OK")
        d.tap("性别").tap("女")
        d.tap("生日").tap("确定")
        d.tap("地区").tap("确定")
        // The upload takes time, so the wait must come before the success toast is checked.
        d.tap("头像").tap("me.png").waitFor(1500)
        assertTrue(d.screen().contains("头像上传成功"))
        d.back()
        val s = start("UserInfoActivity").screen()
        assertTrue(s, s.contains("\"小王\"") && s.contains("\"女\"") && s.contains("北京市 北京市  朝阳区"))
        // The cached photo's last path segment is the upload key, which must match the server's
        // stored photo.
        val key = cachedUser().photo.substringAfterLast('/')
        val server = logIn()
        // The server must store 小王, sex "2" for 女, and the area code of the region confirmed at
        // its default.
        assertEquals(listOf("小王", "2", "110105"), listOf(server.nickname, server.sex, server.address.areas))
        assertTrue(server.birth.isNotEmpty() && server.photo.endsWith("/upload/$key") && key.endsWith("_head.jpg"))
    }

    @Test
    fun aRegionPickedWithNoAddressOnRecordIsShownAndKept() {
        // The cached user has no address, so picking a region must create one.
        CacheDiskUtils.getInstance().put("user_entity", logIn().apply { address = null }) // a user the server knows no address of
        val s = start("UserInfoActivity").tap("地区").tap("确定").screen()
        assertTrue(s, s.contains("北京市 北京市 朝阳区"))
        assertEquals("110105", cachedUser().address.areas)
    }

    @Test
    fun addressesAreParsedAddedEditedMadeDefaultAndDeleted() {
        logIn()
        val d = start("AddressListActivity").tap("add_btn")
        d.type("smart_edit", "13800000001 北京市北京市朝阳区建国路1号").tap("smart_submit").tap("保存")
        // The parsed text has no name, so saving is refused until row 0 gets one.
        assertTrue(d.screen().contains("toast: 姓名不能为空"))
        row(d, 0, "张三")
        d.tap("保存").tap("add_btn").type("smart_edit", "李四 13800000002 广东省深圳市南山区科技园2号").tap("smart_submit").tap("保存")
        var s = d.screen()
        assertTrue(s, s.contains("北京市北京市朝阳区建国路1号") && s.contains("广东省深圳市南山区科技园2号"))
        d.tap("编辑")
        row(d, 3, "科技园3号")
        d.tap("保存").tap("设为默认").tap("是")
        // Making the address default is written into the cached user.
        assertEquals("李四", cachedUser().address_consignee.consignee)
        s = d.tap("删除").tap("是").screen()
        assertTrue(s, s.contains("张三") && !s.contains("李四"))
        // Deleting the default address must also clear it from the cache.
        assertTrue(cachedUser().address_consignee == null)
    }

    @Test
    fun teamOfAMemberListsTheUsersTheyInvited() {
        logIn()
        // 小红 is invited by 13800000000, and 小明 by 小红, so 小红's team holds 小明.
        val red = rig.server.member("13900000001", "小红", "13800000000")
        rig.server.member("13900000002", "小明", "13900000001")
        val s = start("ChildTeamActivity", Intent().putExtra("name", "小红").putExtra("id", red)).screen()
        assertTrue(s, s.contains("小红的团队") && s.contains("小明") && s.contains("团队总人数:0"))
    }

    @Test
    fun invitePageOpensFromTheServerAndItsShareLinkOffersTheChannels() {
        logIn()
        // isDev is set to the server's base URL, which the page's address must then start with.
        SPUtils.getInstance().put("isDev", rig.server.baseUrl())
        val d = start("InviteDownloadActivity")
        assertEquals(rig.server.baseUrl() + "default/allpage/invitefriend.html",
                shadowOf(d.activity().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        val s = d.link("js://bririvan?url=http%3A%2F%2Fx%2Finvite").screen()
        assertTrue(s, s.contains("ShareDialog") && s.contains("QQ"))
        // Choosing a channel must close the dialog.
        assertFalse(d.tap("微信").screen().contains("ShareDialog"))
    }

    @Test
    fun inviteRecordsShownByARetryOrAPullAfterNoneFillTheScreen() {
        logIn()
        // Started offline, so the first load fails and the retry runs with the server up.
        var d = Device().offline(rig.server) { start("InviteRecordActivity") }
        var s = d.tap("加载失败，点击重试").screen()
        assertTrue(s, !s.contains("加载失败") && s.contains("\"13700000000\"") && s.contains("#pb1_text \"1.0名\""))
        // A second account with no invitees yet, so the new screen starts empty.
        logIn("13700000000")
        d = start("InviteRecordActivity")
        rig.server.member("13900000001", "小红", "13700000000")
        // The member registered after the screen opened only shows after a pull.
        s = d.pull().screen()
        assertTrue(s, !s.contains("暂无数据") && s.contains("小红"))
    }
}
