/*
 * Shows the signed-in user's shop goods as a paged list, with search, pull-to-refresh, load-more,
 * delete and publish/unpublish actions, counters, a QR code share dialog and a sliding tips
 * banner. Requests go through ShopGoodsPresenter, which calls back the view methods here
 * (showContents, loadmoreComplete, refreshSuccess, controlSuccess, deleteSuccess and the state
 * methods). mPage is the shared paging cursor: requests read it and each successful page callback
 * advances it. mSourceData keeps the last non-search first page so that focusing the search box
 * can restore it. initViews attaches the presenter before the first request, and onDestroy
 * detaches it.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.nukc.stateview.StateView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.ShopCountBean
import com.bririvan.eshop.core.bean.ShopGoodsBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.AdaptScreenUtils
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.ImageUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadHead
import com.bririvan.eshop.mvp.ShopGoodsContract
import com.bririvan.eshop.mvp.presenter.ShopGoodsPresenter
import com.bririvan.eshop.ui.adapter.MyShopAdapter
import com.bririvan.eshop.ui.fragment.ShopTipsFragment
import com.bririvan.eshop.ui.widget.QrcodeDialog
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import kotlinx.android.synthetic.main.activity_myshop.*
import java.io.File

class MyShopActivity : BaseActivity(), ShopGoodsContract.ShopGoodsView {

    override fun refresh() {
    }

    override fun refreshError() {
        // Only stops the pull-to-refresh spinner, so a failed refresh does not leave it running.
        refresh.isRefreshing = false
    }

    override fun <T : Any?> showContent(data: T) {
    }

    private lateinit var searchview: EditText
    private lateinit var mAdapter: MyShopAdapter
    val mPresenter: ShopGoodsPresenter by lazy { ShopGoodsPresenter(this) }
    /**
     * Next page to request. Search and refresh reset it to 1, and restoring mSourceData sets it to
     * 2. showContents, loadmoreComplete and refreshSuccess each add 1. Example: the first load
     * asks for page 1, showContents makes it 2, and the next load-more asks for page 2.
     */
    var mPage=1
    /**
     * Published and unpublished counts are kept as Ints so controlSuccess can adjust them locally.
     * They are seeded from the cached ShopCountBean, and deleteSuccess writes the labels from the
     * server reply without changing these fields.
     */
    private var publish:Int=0
    private var unPublish:Int=0
    /**
     * The first page loaded while not in search mode, set in showContents. It stays uninitialized
     * if no such page has arrived yet.
     */
    private lateinit var mSourceData: List<ShopGoodsBean.ListBean>
    /**
     * Banner inflated in initViews and kept GONE until startTipsAnim makes it visible on the first
     * content load.
     */
    private lateinit var tipView : View
    /**
     * A single lazily built instance, so show and hide always act on the same fragment. Its close
     * callback hides it through hideFragment.
     */
    private val mTipsFragment : ShopTipsFragment by lazy {
        ShopTipsFragment().also {
            it.closeListener = {
                hideFragment()
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_myshop
    }
    companion object {
        fun start(c:Context){
            val intent=Intent(c,MyShopActivity::class.java)
            c.startActivity(intent)
        }
    }

    override fun initViews() {
        // Reaches the SearchView's inner EditText by its framework id, so its text size and focus
        // can be handled directly.
        searchview = search_layout.findViewById<EditText>(R.id.search_src_text)
        searchview.textSize = 12f
        //修改输入框下标地白线
        val f = search_layout.javaClass.getDeclaredField("mSearchPlate")
        f.isAccessible = true
        val mSearchPlate = f.get(search_layout) as View
        mSearchPlate.setBackgroundColor(Color.TRANSPARENT)
        tipView = View.inflate(this, R.layout.myshop_tips_layout, null)
        // Full width and 80pt tall, pinned to the parent's bottom with a 30pt bottom margin and
        // 25pt side margins, all converted to pixels by AdaptScreenUtils.pt2Px.
        val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                AdaptScreenUtils.pt2Px(80f)
        )
        params.apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomMargin = AdaptScreenUtils.pt2Px(30f)
            marginStart = AdaptScreenUtils.pt2Px(25f)
            marginEnd = AdaptScreenUtils.pt2Px(25f)
        }
        tipView.layoutParams = params
        tipView.findViewById<TextView>(R.id.tv).click {
            // The check looks at whether any fragment is attached, not at mTipsFragment itself.
            // With at least one attached it uses show, otherwise it adds the tips fragment into
            // content_view.
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.login_activity_in, R.anim.login_activity_out)
            val fragments = supportFragmentManager.fragments
            if (fragments.isNotEmpty())
                transaction.show(mTipsFragment)
            else
                transaction.add(R.id.content_view, mTipsFragment)
            transaction.commitAllowingStateLoss()
        }
        tipView.findViewById<TextView>(R.id.add).click {
            KindActivity.start(this)
        }
        // The banner is added with the constraints above but starts GONE, and is revealed only by
        // startTipsAnim.
        root_layout.addView(tipView, params)
        tipView.visibility = View.GONE
        search_layout.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A null or empty submit does nothing, and returning false leaves default
                // SearchView handling in place.
                if (!query.isNullOrEmpty()) {
                    // Each search starts again from the first page.
                    mPage = 1
                    LoadingDialogUtil.showLoadingDialog(this@MyShopActivity, "正在搜索...")
                    mPresenter.getList(mPage, false, false, query)
                    // The load-more listener is replaced with one carrying the query, so scrolling
                    // pages through search results instead of the full list, until a refresh
                    // shows the full list again.
                    mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                        override fun onLoadMoreRequested() {
                            // Once the presenter no longer reports search mode, the same listener
                            // sends an empty query.
                            mPresenter.getList(mPage, false, true, if (mPresenter.isSearchResult()) query else "")
                        }

                    }, recyclerview)
                    // Dropping focus means the next tap into the box fires the focus listener
                    // below, which restores the full list.
                    search_layout.clearFocus()
                }
                return false
            }


            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

        })
        searchview.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    // The restore runs only when the list already shows rows.
                    val data = mAdapter.getData()
                    if (data.isNotEmpty()) {
                        if (mPresenter.isSearchResult()) {
                            // The isInitialized check is needed because a search can succeed
                            // before any non-search page loads, and reading an uninitialized
                            // lateinit throws.
                            if (::mSourceData.isInitialized && mSourceData.isNotEmpty())
                                mAdapter.setNewData(mSourceData)
                            mPresenter.setSearchResult(false)
                            // mSourceData holds page 1, so paging resumes at page 2.
                            mPage = 2
                        } else
                           stateview.showContent()
                    }
                    // Paging resumes with a listener that has no query.
                    mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                        override fun onLoadMoreRequested() {
                            mPresenter.getList(mPage, false, true)
                        }

                    }, recyclerview)

                }
            }

        }
        // Must come before the first getList call below, so the presenter has a view to report to.
        mPresenter.attachView(this)
        // The cached counts may be missing, in which case the labels keep their layout defaults.
        val shopCountBean = CacheDiskUtils.getInstance().getSerializable("shop_count") as ShopCountBean?
        refresh.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        if (shopCountBean != null){
            publish=shopCountBean.publish.toInt()
            unPublish=shopCountBean.unpublish.toInt()
            value_1.text=publish.toString()
            value_2.text=shopCountBean.selled
            value_3.text=unPublish.toString()
            goods_label.text="共有${shopCountBean.all}件商品"

        }

        // Unlike the count above, this cast is not nullable, so a missing cached user entry makes
        // it throw.
        val userEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
        loadHead(head, userEntity.photo, false, "")
        mAdapter=MyShopAdapter()
        recyclerview.layoutManager= LinearLayoutManager(this)
        recyclerview.addItemDecoration(
                DividerItemDecoration(
                        LinearLayoutManager.VERTICAL,
                        resources.getDimensionPixelSize(R.dimen.dp_10),
                        Color.parseColor("#f2f2f2")
                )
        )
        recyclerview.adapter=mAdapter
        // Retry asks again for the current mPage with both flags off, the same way as the first
        // load.
        stateview.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                mPresenter.getList(mPage,false,false)
            }

        })
        refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh restarts at page 1 with the refresh flag, and its result comes back
                // through refreshSuccess or refreshError.
                mPage=1
                mPresenter.getList(mPage,true,false)
            }

        })
        // Default load-more listener with no query. The search submit and the focus listener
        // replace it later.
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
               mPresenter.getList(mPage,false,true)
            }

        }, recyclerview)
        // When the activity was started with action "result", the tapped goods' picture, name and
        // id go back to the caller with result code 334 and the activity closes. Otherwise the
        // goods detail screen opens.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (intent.action == "result") {
                val intent = Intent()
                        .putExtra("img", (adapter.data[position] as ShopGoodsBean.ListBean).pic)
                        .putExtra("title", (adapter.data[position] as ShopGoodsBean.ListBean).goods_name)
                        .putExtra("goodid", (adapter.data[position] as ShopGoodsBean.ListBean).goods_id)
                setResult(334, intent)
                finish()

            } else {
                val goodsBean: ShopGoodsBean.ListBean = adapter!!.data[position] as ShopGoodsBean.ListBean
                GoodsDetailsActivity.start(this@MyShopActivity, goodsBean.goods_id)
            }
        }
        qrcode.click {
            mQRcodeDialog.show()
        }


        // Initial load of page 1.
        mPresenter.getList(mPage,false,false)
        // Both actions ask for confirmation before calling updateGoods: "-1" deletes, and control
        // sends "1" when the row's state is "0", otherwise "0". The row is read again at confirm
        // time, using the position captured when the button was clicked.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.delete -> {
                    MaterialDialog.Builder(this)
                            .title("确定要删除吗?")
                            .negativeText("取消").positiveText("确定").onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    val shopgoods_id = mAdapter.data[position].shopgoods_id
                                    mPresenter.updateGoods(shopgoods_id,"-1",position)
                                }

                            }).show()
                }

                R.id.control -> {
                    if (mAdapter.data[position].state=="0"){
                        //上架
                        MaterialDialog.Builder(this)
                                .title("确定要上架吗?")
                                .negativeText("取消").positiveText("确定").onPositive(object : MaterialDialog.SingleButtonCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        val shopgoods_id = mAdapter.data[position].shopgoods_id
                                        mPresenter.updateGoods(shopgoods_id,"1",position)
                                    }

                                }).show()

                    }else{
                        //下架
                        MaterialDialog.Builder(this)
                                .title("确定要下架吗?")
                                .negativeText("取消").positiveText("确定").onPositive(object : MaterialDialog.SingleButtonCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        val shopgoods_id = mAdapter.data[position].shopgoods_id
                                        mPresenter.updateGoods(shopgoods_id,"0",position)
                                    }

                                }).show()


                    }
                }



            }
        }

    }

    /**
     * Removes the row at once, then fetches fresh totals from MMApi to update the labels. A failed
     * fetch leaves the labels unchanged.
     */
    override fun deleteSuccess(position: Int) {
        mAdapter.remove(position)
        //重新请求个人的各种商品状态
        MMApi.getShopCount(object : RequestCallBack<ShopCountBean>() {
            override fun onSuccess(entity: ShopCountBean?, message: String) {
                value_1.text=entity?.publish
                value_2.text=entity?.selled
                value_3.text=entity?.unpublish
                goods_label.text="共有${entity?.all}件商品"
            }

            override fun onError(exception: Throwable) {
            }

        })
    }

    /**
     * Flips the row's state locally, without refetching, and moves one item between the counters.
     * Example: publish 5, unPublish 2 and a row in state "0" become state "1", publish 6 and
     * unPublish 1.
     */
    override fun controlSuccess(position: Int) {
        if (mAdapter.data[position].state=="0"){
            mAdapter.data[position].state="1"
            publish += 1
            unPublish -= 1
            value_1.text = publish.toString()
            value_3.text = unPublish.toString()
        }else{
            mAdapter.data[position].state="0"
            unPublish += 1
            publish -= 1
            value_3.text = unPublish.toString()
            value_1.text = publish.toString()

        }

        // Redraws only the changed row, so the control button shows the new state.
        mAdapter.notifyItemChanged(position)
    }

    override fun showLoading() {
        stateview.showLoading()
    }

    override fun showError() {
        LoadingDialogUtil.closeLoading()
        stateview.showRetry()
    }

    override fun showEmpty() {
        LoadingDialogUtil.closeLoading()
        stateview.showEmpty()
    }

    /**
     * Replaces the whole list. Outside search mode the page is saved as mSourceData; in search
     * mode the list scrolls back to the top. The tips animation replays on every call.
     */
    override fun showContents(data: List<*>) {
        LoadingDialogUtil.closeLoading()
        mAdapter.setNewData(data as List<ShopGoodsBean.ListBean>)
        if (!mPresenter.isSearchResult())
        mSourceData= data
        else
            recyclerview.scrollToPosition(0)
        stateview.showContent()
        mPage += 1
        LoadingDialogUtil.closeLoading()
        startTipsAnim()
    }

    override fun loadmoreComplete(data: List<*>) {
        // Appends the page and releases the adapter's load-more state, so the next scroll can
        // request mPage.
        mAdapter.addData(data as Collection<ShopGoodsBean.ListBean>)
        mAdapter.loadMoreComplete()
        mPage += 1
    }

    override fun loadmoreEnd() {
       mAdapter.loadMoreEnd()
    }

    override fun loadmoreFiled() {
        mAdapter.loadMoreFail()
    }

    override fun refreshSuccess(data: List<*>) {
       // Replaces the list as showContents does, but does not update mSourceData or replay the
       // tips animation.
       mAdapter.setNewData(data as List<ShopGoodsBean.ListBean>)
        mPage += 1
        if (refresh.isRefreshing)
            refresh.isRefreshing = false
    }

    /**
     * Uses the same animations as showing the fragment, and commitAllowingStateLoss lets the hide
     * go through even after state has been saved.
     */
    fun hideFragment() {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.login_activity_in, R.anim.login_activity_out)
                .hide(mTipsFragment)
                .commitAllowingStateLoss()
    }

    /**
     * Dismisses the dialog first, then throws away any old drawing cache before turning caching
     * back on, so the returned bitmap is freshly drawn from the view.
     */
    fun view2Bitmap(view: View): Bitmap {
        mQRcodeDialog.dismiss()
        view.destroyDrawingCache()
        view.isDrawingCacheEnabled = true
        return view.getDrawingCache(true)
    }
    /**
     * The click position picks the action: 1 shares the QR image to WeChat friends, 2 shares it to
     * Moments, and 3 saves it as myqrcode.jpg under Constants.ESHOP_PATH. The dialog is dismissed
     * for any position.
     */
    private val mQRcodeDialog : QrcodeDialog by lazy {
        QrcodeDialog(this).also {
                it.mClcikListener = { view, position ->
                    if (position ==1) {
                        //分享到微信
                        val wechat_sp = Platform.ShareParams()
                        //设置分享类型为二进制图片类型
                        wechat_sp.setShareType(Platform.SHARE_IMAGE)
                        //设置图片数据
                        wechat_sp.setImageData(view2Bitmap(view))
                        //获取分享平台对象
                        ShareSDK.getPlatform(Wechat.NAME).share(wechat_sp)
                    }else if (position ==2){
                        //分享到朋友圈
                        val wechat_sp = Platform.ShareParams()
                        //设置分享类型为二进制图片类型
                        wechat_sp.setShareType(Platform.SHARE_IMAGE)
                        //设置图片数据
                        wechat_sp.setImageData(view2Bitmap(view))
                        //获取分享平台对象
                        ShareSDK.getPlatform(WechatMoments.NAME).share(wechat_sp)
                    } else if (position==3){
                        //保存到本地
                        val filepath = Constants.ESHOP_PATH + "myqrcode.jpg"
                        ImageUtils.save(view2Bitmap(view), filepath, Bitmap.CompressFormat.JPEG)
                        // The media scanner broadcast lets the saved file show up in the gallery.
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(filepath)))
                        sendBroadcast(intent)
                        T.show(this, "成功保存到相册", 1)
                    }
                    //使对话框消失
                    it.dismiss()
                }
            }

    }

    /**
     * A visible tips fragment takes the back press and is hidden, so the screen closes only on a
     * later press.
     */
    override fun onBackPressed() {
        //如果fragment显示则隐藏
        if (mTipsFragment.isVisible) {
            hideFragment()
        } else {
            super.onBackPressed()
        }
    }
    private fun startTipsAnim() {
        // Slides the banner from 120 px below its place up to its final position over 1200 ms.
        val translateAnimation = TranslateAnimation(0f, 0f, 120f, 0f)
        translateAnimation.apply {
            duration = 1200
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {
                    // The view is made visible only as the slide starts, so it never appears at
                    // its final position first.
                    tipView.visibility = View.VISIBLE
                }

            })
        }
        tipView.startAnimation(translateAnimation)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Detached after the activity is torn down, so later presenter callbacks have no view to
        // reach.
        mPresenter.detachView()
    }
}
