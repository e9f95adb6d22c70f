/*
 * Shows a list of FindBean posts in a pull-to-refresh RecyclerView and acts as the view for
 * FindPresenter, which calls back into the FindContract.FindView methods here. The integer mType
 * comes from the "type" argument and selects the presenter and adapter variant, the disk-cache key
 * and whether the download button saves or deletes. The mutable mPage counter is shared by
 * refresh, load-more and search: it always holds the next page to request. search swaps in a
 * load-more listener that carries the keyword, and showData puts back the keyword-less listener
 * and the last refreshed list. Row buttons open dialogs that copy text, save images on a
 * background thread, share, and report a view count.
 */
package com.bririvan.eshop.ui.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.FindBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.ALog
import com.bririvan.eshop.core.tools.AdaptScreenUtils
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.ImageUtils
import com.bririvan.eshop.core.tools.KeyboardUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.FindContract
import com.bririvan.eshop.mvp.presenter.FindPresenter
import com.bririvan.eshop.ui.activity.CommentActivity
import com.bririvan.eshop.ui.activity.GoodsDetailsActivity
import com.bririvan.eshop.ui.activity.NewLoginActivity
import com.bririvan.eshop.ui.adapter.FindAdapter
import com.bririvan.eshop.ui.widget.ActionSheetDialog
import com.bririvan.eshop.ui.widget.DownloadDialog
import com.bririvan.eshop.ui.widget.ShareDialog
import kotlinx.android.synthetic.main.fragment_find.*
import java.io.File
import kotlin.concurrent.thread

class FindFragment : BaseFragment(), FindContract.FindView {
    /**
     * Resolved from mContext on first use; only the download dialog uses it, to put the article
     * text on the clipboard.
     */
    private val clipManager by lazy {
        mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    companion object {
        /**
         * The type is stored as a string, and getBundle parses it back with toInt, so it must be a
         * decimal number such as "0", "1" or "2".
         */
        fun newInstance(type: String): FindFragment {
            val fragment = FindFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun getLayoutRes(): Int {
        return R.layout.fragment_find
    }

    override fun getBundle(bundle: Bundle?) {
        // Throws if the bundle or its "type" entry is missing (because of !!) or if the value is
        // not numeric.
        mType = bundle?.getString("type")!!.toInt()
    }

    /**
     * Built on first access with the value mType has at that moment, so getBundle must run before
     * anything touches mPresenter; later changes to mType do not reach it.
     */
    private val mPresenter: FindPresenter by lazy {
        FindPresenter(mContext, mType)
    }
    /**
     * Holds the keyword-less list from the last refresh or the disk cache; showData reads it
     * through isInitialized because neither source may have set it.
     */
    private lateinit var mSourceData: List<FindBean>
    private lateinit var mAdapter: FindAdapter

    private var mType: Int = 0
    /**
     * Next page to ask for. Refresh and showData set it to 2 because page 1 is already shown,
     * search resets it to 1, and each successful page adds one. After a refresh and two
     * load-mores, pages 2 and 3 are requested and mPage ends at 4.
     */
    private var mPage = 1

    override fun initViews(rootView: View) {
        mPresenter.attachView(this)
        refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Starts over from the first page; refreshSuccess then advances the counter to 2.
                mPage = 1;
                mPresenter.fresh()
            }

        })
        refresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        stateview.onRetryClickListener = object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                // The retry button in the error state reloads the first page through the same path
                // as pull-to-refresh.
                mPresenter.fresh()
            }

        }
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // Divider height is 22 design points, converted to pixels for the current screen.
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                LinearLayoutManager.VERTICAL,
                AdaptScreenUtils.pt2Px(22f),
                mContext.resources.getColor(R.color.line_color)
            )
        )
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false;
        mAdapter = FindAdapter(mContext, mType)
        // The adapter shows this layout whenever its data list is empty.
        mAdapter.setEmptyView(View.inflate(mContext, R.layout.base_empty, null))
        recyclerView.adapter = mAdapter
        mAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                // The login flag decides the routing. Logged-in users get all four buttons.
                // Logged-out users can still open goods details and comments, and any other child
                // view sends them to login.
                if (SPUtils.getInstance().getBoolean("user_login")) {
                    if (view.id == R.id.download) {
                        // For type 2 the download button deletes the user's own post after
                        // confirmation; every other type opens the save dialog.
                        if (mType != 2) {
                            mDialog.show(i)
                        } else {
                            ActionSheetDialog(mContext).builder()
                                .setTitle("确定要删除发布的内容吗?")
                                .addSheetItem("确定", ActionSheetDialog.SheetItemColor.Blue,
                                    object : ActionSheetDialog.OnSheetItemClickListener {
                                        override fun onClick(index: Int) {
                                            // Passes the clicked position along so that
                                            // deleteSuccess can remove the same row.
                                            mPresenter.delete(mAdapter.data[i].auto_id, i)
                                        }
                                    }
                                )
                                .show()
                        }
                    } else if (view.id == R.id.share) {
                        // The share dialog receives the row position and later reads that row's
                        // text and images.
                        mShareDialog.show(i)
                    } else if (view.id == R.id.goods_info) {
                        GoodsDetailsActivity.start(
                            mContext,
                            mAdapter.data[i].goods_id
                        )
                    } else if (view.id == R.id.comment) {
                        CommentActivity.start(mContext, mAdapter.data[i].auto_id)
                    }
                } else {
                    if (view.id == R.id.goods_info) {
                        GoodsDetailsActivity.start(
                            mContext,
                            mAdapter.data[i].goods_id
                        )
                    } else if (view.id == R.id.comment) {
                        CommentActivity.start(mContext, mAdapter.data[i].auto_id)
                    } else {
                        // Any other button pressed while logged out, including download and share,
                        // opens the login screen.
                        NewLoginActivity.start(mContext, 1)
                    }
                }
            }
        }
        // Initial load-more listener without a keyword; search and showData replace it.
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mPresenter.loadmore(mPage)
            }

        }, recyclerView)
        // Touching the list moves focus to the root view and hides the keyboard. Returning false
        // lets the RecyclerView still handle the touch, so scrolling keeps working.
        recyclerView.setOnTouchListener { v, event ->
            rootview.requestFocus()
            KeyboardUtils.hideSoftInput(activity)
            false
        }

    }

    override fun showLoading() {
        stateview.showLoading()
    }

    override fun <T> showContent(data: T) {
        TODO("not implemented")
    }

    override fun showError() {
        // Also closes any loading dialog left open, so a failed request never leaves it spinning.
        stateview.showRetry()
        LoadingDialogUtil.closeLoading()
    }

    override fun showEmpty() {
        stateview.showEmpty()
        LoadingDialogUtil.closeLoading()

    }

    /**
     * mPage grows only here, after a page has arrived, so a failed load-more retries the same
     * page.
     */
    override fun loadmoreComplete(data: List<*>) {
        mAdapter.addData(data as List<FindBean>)
        mAdapter.loadMoreComplete()
        mPage++
    }

    /**
     * Replaces the list with a result set and scrolls to the top. mPage goes from 1 to 2, so the
     * keyword load-more listener asks for page 2 next. isSearchResult lets the next showData
     * restore the unfiltered list.
     */
    override fun showContents(data: List<*>) {
        LoadingDialogUtil.closeLoading()
        stateview.showContent()
        mAdapter.setNewData(data as List<FindBean>)
        recyclerView.scrollToPosition(0)
        mPage++
        isSearchResult = true

    }

    override fun loadmoreEnd() {
        // Tells the adapter that there are no more pages, which stops further load-more requests.
        mAdapter.loadMoreEnd()
    }

    override fun loadmoreFiled() {
        mAdapter.loadMoreFail()
    }

    override fun refresh() {
        // Called by the presenter to show the spinner when a refresh it started is under way.
        refresh.isRefreshing = true
    }

    override fun refreshSuccess(data: List<*>) {
        // Kept as the source list so a later showData can restore it after a search.
        mSourceData = data as List<FindBean>
        mAdapter.setNewData(mSourceData)
        refresh.isRefreshing = false
        // The refreshed list is the one without a keyword, so search is left: the load-more
        // listener drops the keyword.
        showData()
        // Page 1 has just been loaded, so the next load-more asks for page 2.
        mPage = 2;
        stateview.showContent()
    }

    override fun refreshError() {
        refresh.isRefreshing = false
        // Rows already shown from the cache or an earlier load stay in place; the retry state
        // appears only when there is nothing to show.
        if (mAdapter.data.isEmpty()) {
            showError()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * For types 0 and 1, any cached list is shown at once as a placeholder. Other types have no
     * cache. The finally block requests fresh data whether the cache hit, was empty or threw while
     * being read or cast.
     */
    override fun lazyLoad() {
        try {
            if (mType == 0) {
                (CacheDiskUtils.getInstance()
                    .getSerializable("find_cache") as ArrayList<FindBean>?)?.let {
                    mSourceData = it
                    mAdapter.setNewData(mSourceData)

                }
            } else if (mType == 1) {
                (CacheDiskUtils.getInstance()
                    .getSerializable("find_hot_cache") as ArrayList<FindBean>?)?.let {
                    mSourceData = it
                    mAdapter.setNewData(mSourceData)

                }
            }
        } catch (e: Exception) {
            ALog.d("缓存数据错误")
        } finally {
            mPresenter.fresh()
        }
    }

    override fun deleteSuccess(position: Int) {
        T.show(mContext, "删除成功", 1)
        // Removes the row at the position captured when delete was confirmed.
        mAdapter.remove(position)

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Created once, on first use. onClick receives the row position and copies that row's article
     * text before saving its images.
     */
    private val mDialog by lazy {
        DownloadDialog(mContext).apply {
            // The dialog is dismissed right after the thread starts; closing the loading dialog
            // and showing a toast happen later, on the UI thread.
            onClick = {
                clipManager.setPrimaryClip(ClipData.newPlainText(null, mAdapter.data[it].article_content))
                LoadingDialogUtil.showLoadingDialog(mContext, "保存中...")
                // The try is inside the thread, so a failed download, or a URL with no "." after
                // the last "/" (substring throws), ends in the failure toast on the UI thread.
                thread {
                    try {
                        // Each image is saved under ESHOP_PATH using the URL's last path segment
                        // without its extension, plus ".jpg"; for "…/a/b.png" the path is
                        // ESHOP_PATH + "/b" + ".jpg". A file that already exists is skipped, so
                        // repeated saves do not download it again.
                        mAdapter.data[it].pic_url.forEach {
                            val imgPath =
                                Constants.ESHOP_PATH + it.substring(it.lastIndexOf("/"), it.lastIndexOf(".")) + ".jpg"
                            if (File(imgPath).exists()) {
                                return@forEach
                            }
                            // get() blocks until Glide has decoded the bitmap, which is why this
                            // loop runs on a background thread.
                            val bitmap = Glide.with(mContext).asBitmap().load(it).submit()
                            ImageUtils.save(
                                bitmap.get(),
                                imgPath,
                                Bitmap.CompressFormat.JPEG
                            );
                            // Asks the media scanner to index the new file so that it appears in
                            // the gallery.
                            mContext.sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(File(imgPath))
                                )
                            )
                        }
                        // The view is counted once per save, after every image has been handled,
                        // including images that were skipped as already present. Type 0 reports
                        // "Article" and any other type "UserArticle"; a null auto_id sends "0". On
                        // success the row's count string goes up by one, for example from "5" to
                        // "6", and only that row is redrawn.
                        MMApi.addLookCount(mAdapter.data[it].auto_id ?: "0", if (mType == 0) "Article" else "UserArticle", object : RequestCallBack<String>() {
                            override fun onSuccess(entity: String?, message: String) {
                                ALog.e("统计成功 ${message}")
                                mAdapter.data[it].lookCount = (mAdapter.data[it].lookCount.toInt() + 1).toString()
                                mAdapter.notifyItemChanged(it)
                            }

                            override fun onError(exception: Throwable) {
                                ALog.e("统计失败 ${exception.message}")
                            }

                        })
                        (mContext as Activity).runOnUiThread(object : Runnable {
                            // Views may only be touched on the main thread, so the result is shown
                            // through runOnUiThread.
                            override fun run() {
                                LoadingDialogUtil.closeLoading()
                                T.show(mContext, "保存成功", 1)

                            }

                        })
                    } catch (e: Exception) {
                        (mContext as Activity).runOnUiThread {
                            LoadingDialogUtil.closeLoading()
                            T.show(mContext, "图片下载失败,请重试", 3)
                        }
                    }
                }

                dismiss()
            }
        }
    }
    /**
     * True after a result set from showContents is on screen; showData checks it to decide whether
     * to restore mSourceData.
     */
    private var isSearchResult = false
    private val mShareDialog by lazy {
        ShareDialog(mContext).apply {
            // sourcePlat 1 shares the row's text and all of its image URLs through ShareSDK's
            // Wechat platform. sourcePlat 2 saves the images locally, then launches an external
            // app so the user can post them by hand.
            shareBtnClicked = { sourcePlat, index ->
                if (sourcePlat == 1) {
                    val platformToShare: String = Wechat.NAME
                    val map = HashMap<String, Any>()
                    map["BypassApproval"] = true
                    ShareSDK.setPlatformDevInfo(platformToShare, map)
                    val sp = Platform.ShareParams()
                    // The share is an image share: every URL in pic_url goes into imageArray, and
                    // article_content is the text.
                    sp.shareType = Platform.SHARE_IMAGE
                    sp.setText(mAdapter.data[index].article_content)
                    sp.imageArray = mAdapter.data[index].pic_url.toTypedArray()
                    ShareSDK.getPlatform(Wechat.NAME).share(sp)
                    dismiss()
                    // No action listener is set on the platform, so the view is counted as soon as
                    // share() is called, not when sharing finishes. This count uses the row's id,
                    // while the save dialog uses auto_id.
                    MMApi.addLookCount(mAdapter.data[index].id, if (mType == 0) "Article" else "UserArticle", object : RequestCallBack<String>() {
                        override fun onSuccess(entity: String?, message: String) {
                            ALog.e("统计成功 ${message}")
                            mAdapter.data[index].lookCount = (mAdapter.data[index].lookCount.toInt() + 1).toString()
                            mAdapter.notifyItemChanged(index)
                        }

                        override fun onError(exception: Throwable) {
                            ALog.e("统计失败 ${exception.message}")
                        }

                    })
                } else if (sourcePlat == 2) {
                    // Unlike the save dialog, this one is dismissed before the download starts.
                    dismiss()
                    LoadingDialogUtil.showLoadingDialog(mContext, "正在为您下载图片到本地...")
                    thread {
                        try {
                            // Uses the same file-naming and skip-if-exists rule as the save
                            // dialog, so images already saved by either dialog are not downloaded
                            // again.
                            mAdapter.data[index].pic_url.forEach {
                                val imgPath =
                                    Constants.ESHOP_PATH + it.substring(it.lastIndexOf("/"), it.lastIndexOf(".")) + ".jpg"
                                if (File(imgPath).exists()) {
                                    return@forEach
                                }
                                val bitmap = Glide.with(mContext).asBitmap().load(it).submit()
                                ImageUtils.save(
                                    bitmap.get(),
                                    imgPath,
                                    Bitmap.CompressFormat.JPEG
                                );
                                mContext.sendBroadcast(
                                    Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(File(imgPath))
                                    )
                                )
                            }
                            (mContext as Activity).runOnUiThread(object : Runnable {
                                // Runs on the main thread once every image is on disk: it closes
                                // the loading dialog, shows a toast and launches the external app.
                                override fun run() {
                                    LoadingDialogUtil.closeLoading()
                                    T.show(mContext, "图片已下载至相册,请手动到朋友圈分享", 1)
                                    try {
                                        val intent = Intent(Intent.ACTION_MAIN)
                                        val cmp = ComponentName(
                                            "com.tencent.mm",
                                            "com.tencent.mm.ui.LauncherUI"
                                        )
                                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                                        // The explicit component points at the other app's
                                        // launcher activity; FLAG_ACTIVITY_NEW_TASK starts it in a
                                        // task of its own.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.component = cmp
                                        mContext.startActivity(intent)
                                        // This is reached only if startActivity did not throw. If
                                        // the target app is missing, ActivityNotFoundException
                                        // skips the count and shows the failure toast instead.
                                        MMApi.addLookCount(mAdapter.data[index].id, if (mType == 0) "Article" else "UserArticle", object : RequestCallBack<String>() {
                                            override fun onSuccess(entity: String?, message: String) {
                                                ALog.e("统计成功 ${message}")
                                                mAdapter.data[index].lookCount = (mAdapter.data[index].lookCount.toInt() + 1).toString()
                                                mAdapter.notifyItemChanged(index)
                                            }

                                            override fun onError(exception: Throwable) {
                                                ALog.e("统计失败 ${exception.message}")
                                            }

                                        })

                                    } catch (e: ActivityNotFoundException) {
                                        T.show(mContext, "微信未安装,跳转失败", 3)
                                    }
                                }

                            })
                        } catch (e: Exception) {
                            (mContext as Activity).runOnUiThread {
                                LoadingDialogUtil.closeLoading()
                                T.show(mContext, "图片下载失败,请重试", 3)
                            }
                        }
                    }

                }
            }
        }
    }

    fun showData() {
        // The unfiltered list is restored only when a result set is showing and mSourceData holds
        // at least one item. Otherwise the flag stays true, so a later call can still restore the
        // list.
        if (isSearchResult) {
            if (::mSourceData.isInitialized) {
                if (mSourceData.isNotEmpty()) {
                    mAdapter.setNewData(mSourceData)
                    isSearchResult = false
                }
            }
        } else {
            stateview.showContent()
        }
        // Whatever the path above, the load-more listener goes back to the keyword-less one and
        // paging restarts at page 2.
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mPresenter.loadmore(mPage)
            }

        }, recyclerView)
        mPage = 2
    }

    fun hasData(): Boolean {
        // Returns false if this is called before initViews has created the adapter, so callers
        // need not check the fragment's lifecycle.
        if (::mAdapter.isInitialized) {
            return mAdapter.data.isNotEmpty()
        } else {
            return false
        }
    }

    fun search(keyword: String) {
        // The first keyword page is requested with mPage at 1; the counter is read again only by
        // later load-more calls.
        mPage = 1;
        mPresenter.request(mPage, keyword)
        // The listener captures this keyword, so every later page is requested with it until
        // showData installs the keyword-less listener again.
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mPresenter.loadmore(mPage, keyword)
            }
        }, recyclerView)
    }
}
