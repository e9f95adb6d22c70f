/*
 * Shows the marketing materials fetched for one id and lets a logged-in user add that id to the
 * cart, share a material's images to WeChat, or save them to the gallery. initViews reads the id,
 * sets up the list, adapter, StateView and click handlers, and then calls request. request loads
 * the list into the adapter and switches the StateView between loading, empty, content and retry.
 * Both lazy dialogs read mAdapter.data at the tapped position, so they rely on initViews having
 * built the adapter first. Downloads run on a worker thread, which fetches each comma-separated
 * image URL with Glide and reports back with runOnUiThread.
 */
package com.bririvan.eshop.ui.activity

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.MaterialBean
import com.bririvan.eshop.core.bean.ShopAddSuccessBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.ClipboardUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.ImageUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.ui.adapter.MaterialAdapter
import com.bririvan.eshop.ui.widget.DownloadDialog
import com.bririvan.eshop.ui.widget.ShareDialog

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import java.io.File
import kotlin.concurrent.thread

class MaterialActivity : BaseActivity() {
    /**
     * Incremented after each non-empty load in request, which itself always asks for page 1.
     */
    private var mPage = 1
    private lateinit var mAdapter: MaterialAdapter
    /**
     * Assigned in initViews from the "id" extra, then used by both the material request and the
     * cart call.
     */
    private lateinit var mId: String

    companion object {
        /**
         * The id must be supplied, because initViews assigns this extra to a non-null property.
         */
        fun start(c: Context, id: String) {
            c.startActivity(Intent(c, MaterialActivity::class.java).putExtra("id", id))
        }
    }

    /**
     * Created on the first image tap, after initViews has run; onClick receives the adapter
     * position of the tapped item.
     */
    private val downloadDialog by lazy {
        DownloadDialog(this).apply {
            onClick = {
                LoadingDialogUtil.showLoadingDialog(this@MaterialActivity, "正在下载...")
                ClipboardUtils.copyText(mAdapter.data[it].article_name + "\n\n" + mAdapter.data[it].article_content)
                thread {
                    try {
                        val url = mAdapter.data[it].pic_url
                        // pic_url holds several URLs joined by commas; "img/a.png,img/b.jpg" gives
                        // two entries.
                        val result = url.split(",").toTypedArray()
                        for (m in result) {
                            // For "img/abc.png" this takes "abc.png", then "abc", giving
                            // ESHOP_PATH + "abc.jpg". Images with the same base name in different
                            // folders map to one file, so only the first is saved.
                            val path =
                                Constants.ESHOP_PATH + m.substringAfterLast("/").substringBeforeLast(".") + ".jpg"
                            val targetFile = File(path)
                            // A file already on disk is skipped and gets no scan broadcast, so
                            // tapping again does not download it again.
                            if (targetFile.exists()) continue
                            else {
                                val bitmap = Glide.with(this@MaterialActivity).asBitmap()
                                    .load(m)
                                    .submit()
                                    .get()
                                // Always stored as JPEG, which matches the .jpg name built above.
                                ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG)
                                // Asks the media scanner to index the new file so that it appears
                                // in the gallery.
                                sendBroadcast(
                                    Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(targetFile)
                                    )
                                )
                            }
                        }
                        // Reached only after every URL is handled; any exception inside the loop
                        // abandons the remaining images.
                        runOnUiThread {
                            LoadingDialogUtil.closeLoading()
                            T.show(
                                this@MaterialActivity,
                                "保存成功",
                                1
                            )
                        }
                    } catch (e: Exception) {
                        // A failed download or save is caught on this thread and reported on the UI thread.
                        runOnUiThread {
                            LoadingDialogUtil.closeLoading()
                            T.show(
                                this@MaterialActivity,
                                "图片下载失败,请重试",
                                3
                            )
                        }
                    }
                }
            }
        }
    }
    private val mShareDialog by lazy {
        ShareDialog(this).apply {
            // type 1 shares the images straight to WeChat; type 2 saves them locally and then
            // opens WeChat for a manual post.
            shareBtnClicked = { type, position ->
                ClipboardUtils.copyText(mAdapter.data[position].article_name + "\n\n" + mAdapter.data[position].article_content)
                T.show(this@MaterialActivity, "文案已复制到剪切板", 1)
                when (type) {
                    1 -> {
                        // The WeChat platform info is set again on every type-1 share, before the
                        // platform object is fetched.
                        val map = HashMap<String, Any>()
                        map["BypassApproval"] = true
                        ShareSDK.setPlatformDevInfo(Wechat.NAME, map)
                        //使用ShareParams对象设置分享参数;
                        val shareParams = Platform.ShareParams()
                        // An image share: imageArray receives every URL split from pic_url, and
                        // the text carries the article content.
                        shareParams.shareType = Platform.SHARE_IMAGE
                        shareParams.text = mAdapter.data[position].article_content
                        shareParams.imageArray = mAdapter.data[position].pic_url.split(",").toTypedArray()
                        //调用分享函数
                        val wechat = ShareSDK.getPlatform(Wechat.NAME)
                        wechat.share(shareParams)
                        dismiss()
                    }
                    2 -> {
                        // Dismissed before the loading dialog opens, whereas type 1 dismisses only
                        // after share is called.
                        dismiss()
                        LoadingDialogUtil.showLoadingDialog(this@MaterialActivity, "正在为您下载图片到本地...")
                        // Runs the same skip-existing download loop as downloadDialog, but a
                        // success also goes on to launch WeChat.
                        thread {
                            try {
                                val url = mAdapter.data[position].pic_url
                                val result = url.split(",").toTypedArray()
                                for (m in result) {
                                    val path =
                                        Constants.ESHOP_PATH + m.substringAfterLast("/").substringBeforeLast(".") + ".jpg"
                                    val targetFile = File(path)
                                    if (targetFile.exists()) continue
                                    else {
                                        val bitmap = Glide.with(this@MaterialActivity).asBitmap()
                                            .load(m)
                                            .submit()
                                            .get()
                                        ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG)
                                        sendBroadcast(
                                            Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.fromFile(targetFile)
                                            )
                                        )
                                    }
                                }
                                runOnUiThread {
                                    LoadingDialogUtil.closeLoading()
                                    T.show(
                                        this@MaterialActivity,
                                        "图片已下载至相册,请手动到朋友圈分享",
                                        1
                                    )
                                    //打开微信
                                    try {
                                        // Opens WeChat's launcher activity by explicit component.
                                        // This runs inside runOnUiThread after the loading dialog
                                        // has closed, and an ActivityNotFoundException when it is
                                        // absent becomes a toast.
                                        val intent = Intent(Intent.ACTION_MAIN);
                                        val cmp = ComponentName(
                                            "com.tencent.mm",
                                            "com.tencent.mm.ui.LauncherUI"
                                        );
                                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setComponent(cmp);
                                        startActivity(intent);
                                    } catch (e: ActivityNotFoundException) {
                                        T.show(
                                            this@MaterialActivity,
                                            "微信未安装,跳转失败",
                                            3
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                // On failure WeChat is not opened; only the loading dialog is
                                // closed and the error shown.
                                runOnUiThread {
                                    LoadingDialogUtil.closeLoading()
                                    T.show(
                                        this@MaterialActivity,
                                        "下载图片失败,请重试",
                                        3
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initViews() {
        // Must come before request and the click handlers, all of which read mId.
        mId = intent.getStringExtra("id")
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
            DividerItemDecoration(
                LinearLayoutManager.VERTICAL,
                resources.getDimensionPixelSize(R.dimen.y20),
                resources.getColor(R.color.line_color)
            )
        )
        // The adapter is attached before request runs, because onSuccess calls setNewData on it.
        mAdapter = MaterialAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
        request()
        // The retry view reruns the same request, which resets the StateView to loading.
        findViewById<StateView>(R.id.stateview).setOnRetryClickListener { request() }
        findViewById<TextView>(R.id.shoppingcar).click {
            //加入购物车
            if (SPUtils.getInstance().getBoolean("user_login")) {
                MMApi.addShopcar(mId, "1", object : RequestCallBack<ShopAddSuccessBean>() {
                    override fun onSuccess(bean: ShopAddSuccessBean?, message: String) {
                        T.show(this@MaterialActivity, "加入到购物车成功", 1)
                        // After each successful add, sets the "refresh_car" preference to true.
                        SPUtils.getInstance().put("refresh_car", true)
                    }

                    override fun onError(e: Throwable) {
                        // Errors are passed to handleThrowable; the StateView is not touched here.
                        e.handleThrowable(this@MaterialActivity)
                    }
                })
            } else {
                T.show(
                    this@MaterialActivity,
                    "请先登录",
                    2
                )
                NewLoginActivity.start(this@MaterialActivity)
            }
        }

        // Child clicks are routed by view id: share opens the share dialog and img opens the
        // download dialog for that position, and other ids do nothing.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.share -> {
                    if (SPUtils.getInstance().getBoolean("user_login")) mShareDialog.show(position)
                    else {
                        T.show(
                            this@MaterialActivity,
                            "请先登录",
                            2
                        )
                        NewLoginActivity.start(this@MaterialActivity)
                    }
                }
                R.id.img -> {
                    if (SPUtils.getInstance().getBoolean("user_login")) downloadDialog.show(
                        position
                    )
                    else {
                        T.show(
                            this@MaterialActivity,
                            "请先登录",
                            2
                        )
                        NewLoginActivity.start(this@MaterialActivity)
                    }
                }
            }
        }
    }

    private fun request() {
        // Page 1 is always requested, whatever the value of mPage.
        MMApi.getMaterial(mId, 1, object : RequestCallBack<List<MaterialBean>>() {
            override fun onStart() {
                findViewById<StateView>(R.id.stateview).showLoading()
            }

            override fun onSuccess(entity: List<MaterialBean>?, message: String) {
                // A null or empty list shows the empty state and leaves the adapter and mPage as
                // they were.
                if (entity.isNullOrEmpty()) findViewById<StateView>(R.id.stateview).showEmpty()
                else {
                    // setNewData replaces the whole list, so a successful retry does not append.
                    mAdapter.setNewData(entity)
                    findViewById<StateView>(R.id.stateview).showContent()
                    mPage++
                }
            }

            override fun onError(e: Throwable) {
                // Shows the retry view, whose click set in initViews calls request again.
                findViewById<StateView>(R.id.stateview).showRetry()
                e.handleThrowable(this@MaterialActivity)
            }
        })
    }

    /**
     * This layout must contain the recyclerview, stateview and shoppingcar ids that initViews
     * looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_material
    }


}
