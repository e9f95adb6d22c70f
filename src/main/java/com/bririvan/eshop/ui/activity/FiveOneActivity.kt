/*
 * Runs a promotional gift screen: a paged two-column goods list under a header showing the event's
 * title, dates and invite progress, plus sharing and gift claiming. `getGoodsList` fills the
 * adapter page by page, and `getInviteNum` runs on every resume to refresh the header and the
 * claimable count. A logged-in user with a positive count who taps an item has its id kept in
 * `mSelectedGoodsId`. They then confirm a delivery address in a dialog, whose confirm button
 * claims the gift. Address changes return through `onActivityResult`, which rebuilds the address
 * dialog from the picked entry.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.bean.FiveOneBean
import com.bririvan.eshop.core.bean.FiveOneNumBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.vertical
import com.bririvan.eshop.core.ui.DrawableTextView
import com.bririvan.eshop.ui.adapter.FiveOneAdapter
import com.bririvan.eshop.ui.widget.ShareDialog
import kotlinx.android.synthetic.main.activity_activity_layout.*

/**
 * 51活动
 */
class FiveOneActivity : BaseActivity() {

    private lateinit var headerView: View
    private lateinit var footView: View
    // Holds only `FiveOneBean` items; the item click handler casts `mAdapter.data[position]` to
    // that type.
    internal lateinit var mAdapter: FiveOneAdapter
    // Assigned only by `createAddressDialog`, so `onActivityResult` checks `isInitialized` before
    // touching it.
    internal lateinit var mAddressDialog: MaterialDialog
    // Cached login user, read from disk in `initViews` and again on resume when logged in;
    // supplies the saved address and the recommendation code used in the share link.
    internal var mEntity: LoginBean? = null
    private var mInvitedNum: Int = 0
    private var mNeedInvitedNum: Int = 0
    // Number of gifts the user may still claim, as last reported by `getInviteNum`; stays 0 until
    // that call succeeds, so an early item tap shows the invite prompt.
    internal var mReceiveableNums: Int = 0
    // Goods id chosen by the last item tap; it is read later, when the address dialog's confirm
    // button sends the claim request.
    internal var mSelectedGoodsId = ""

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, FiveOneActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_activity_layout

    // Next page to request, starting at 1; it advances only after a non-empty page, so a retry or
    // failed load asks for the same page again.
    private var mPage = 1

    override fun initViews() {
        // The cast allows null, so with no cached user `mEntity` stays null and the address branch
        // below falls through to the no-address dialog.
        mEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
        headerView = View.inflate(this, R.layout.activity_activity_header, null)
        footView = View.inflate(this, R.layout.activity_activity_footview, null)
        val data = ArrayList<FiveOneBean>()
        mAdapter = FiveOneAdapter(data)
        recyclerview.vertical(2)
        recyclerview.adapter = mAdapter
        // First load uses full-screen loading and retry states rather than the adapter's load-more
        // footer.
        getGoodsList(false)
        state_view.setOnRetryClickListener {
            getGoodsList(false)
        }
        mAdapter.setOnLoadMoreListener({
            getGoodsList(true)
        }, recyclerview)
        // Tapping an item checks three things in order: login flag, claimable count, then saved
        // address. Each failed check opens a different screen or dialog instead of claiming.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (SPUtils.getInstance().getBoolean("user_login")) {
                if (mReceiveableNums < 1) {
                    val contentView = View.inflate(this@FiveOneActivity, R.layout.dialog_noaddress_layout, null)
                    contentView.findViewById<TextView>(R.id.content).text = "您还没达到领取条件，快去邀请好友吧！"
                    val dialog = MaterialDialog.Builder(this@FiveOneActivity).customView(contentView, true).negativeText("去邀请").onNegative(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            shareDialog.show()
                        }
                    }).build()
                    dialog.show()
                } else {
                    mSelectedGoodsId = (mAdapter.data[position] as FiveOneBean).fid
                    // Both the address object and its consignee must be present before the saved
                    // address is offered; otherwise the user is sent to set one.
                    if (mEntity?.address_consignee != null && mEntity?.address_consignee?.consignee != null) {
                        createAddressDialog(mEntity!!.address_consignee.consignee,
                                mEntity!!.address_consignee.cellphone,
                                mEntity!!.address_consignee.province_name,
                                mEntity!!.address_consignee.city_name,
                                mEntity!!.address_consignee.areas_name,
                                mEntity!!.address_consignee.addr,
                                mEntity!!.address_consignee.auto_id)
                    } else {
                        mNoAddressDialog.show()
                    }
                }

            } else {
                // Opens login; on return `onResume` reloads `mEntity` and the counts.
                NewLoginActivity.start(this@FiveOneActivity, 1)
            }
        }
        headerView.findViewById<TextView>(R.id.btn).click {
            shareDialog.show()
        }
    }

    // The share URL is built on each share from mEntity at that moment, so a user who logs in
    // after opening the dialog shares their own code; a null user yields the text "null" in the
    // query.
    val shareDialog: ShareDialog by lazy {
        // The dialog is created on first use by either the header button or the invite prompt, and
        // later uses reuse it.
        ShareDialog(this@FiveOneActivity).apply {
            findViewById<DrawableTextView>(R.id.qq).visibility = View.VISIBLE
            // Position picks the platform: 1 for WeChat chat, 2 for Moments, 3 for QQ. Any other
            // position shares nothing and leaves the dialog open.
            shareBtnClicked = { position, _ ->
                val url = "${Constants.BASE_URL}default/allpage/invitefriend.html?${mEntity?.recommendation_code}"
                val shareParam = Platform.ShareParams()
                shareParam.setShareType(Platform.SHARE_WEBPAGE)
                shareParam.setTitle("好友邀请您加入聚美到家")
                shareParam.setText("好的东西值得分享,在聚美到家一起轻轻松松代购赚钱!") //分享文本
                shareParam.setUrl(url) //微信网页分享URL

                shareParam.setImageUrl("https://appicon.pgyer.com/image/view/app_icons/20f3601d98befefd298f02666f9c4990")
                shareParam.setTitleUrl(url)//qq空间使用的点击分享后的网页链接
                when (position) {
                    2 -> {
                        ShareSDK.getPlatform(WechatMoments.NAME).share(shareParam)
                        this.dismiss()
                    }
                    3 -> {
                        ShareSDK.getPlatform(QQ.NAME).share(shareParam)
                        this.dismiss()
                    }
                    1 -> {
                        val devInfo = java.util.HashMap<String, Any>()
                        // Set on each WeChat share, before the platform object is fetched, so the
                        // share goes out with `BypassApproval` off.
                        devInfo["BypassApproval"] = false
                        ShareSDK.setPlatformDevInfo(Wechat.NAME, devInfo)
                        val wechat = ShareSDK.getPlatform(Wechat.NAME)
                        wechat.share(shareParam)
                        this.dismiss()
                    }
                }
            }
        }
    }

    // Built once and reused; its button opens the address list for a result, and the chosen
    // address comes back through `onActivityResult`.
    internal val mNoAddressDialog: MaterialDialog by lazy {
        MaterialDialog.Builder(this)
                .customView(R.layout.dialog_noaddress_layout, true)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        AddressListActivity.startForresult(this@FiveOneActivity, true)
                    }
                })
                .positiveText("马上设置").build()
    }


    // Refreshes the title bar, header texts and the three counters; runs on each resume, so
    // numbers change after the user returns from sharing or logging in.
    private fun getInviteNum() {
        MMApi.getInviteNum(object : RequestCallBack<FiveOneNumBean>() {
            override fun onStart() {

            }

            override fun onSuccess(entity: FiveOneNumBean?, message: String) {
                titlebar.setTitle(entity?.activity_title)
                headerView.findViewById<TextView>(R.id.tv1).text = entity?.activity_title
                headerView.findViewById<TextView>(R.id.activity_time_start).text = entity?.activity_start_date
                headerView.findViewById<TextView>(R.id.activity_time_end).text = entity?.activity_end_date
                headerView.findViewById<TextView>(R.id.tv2).text = entity?.activity_title_memo
                // A null entity or a missing count counts as 0. The three counts are parsed with
                // toInt and throw on non-numeric text.
                mInvitedNum = (entity?.invite_num ?: "0").toInt()
                mNeedInvitedNum = (entity?.target_num ?: "0").toInt()
                mReceiveableNums = (entity?.receiveable_nums ?: "0").toInt()
                // Shows the invited and target counts with a unit suffix; the claimable count is
                // not displayed, only used as the item click gate.
                headerView.findViewById<TextView>(R.id.invite_current_value).text = "$mInvitedNum" + "人"
                headerView.findViewById<TextView>(R.id.invite_count_value).text = "$mNeedInvitedNum" + "人"
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(this@FiveOneActivity)
            }
        })
    }


    private fun getGoodsList(isloadmore: Boolean) {
        // `onStart` shows the full-screen loading state only for a first or retried load, so
        // paging keeps the list visible.
        MMApi.getGroupList(mPage, object : RequestCallBack<List<FiveOneBean>>() {
            override fun onStart() {
                if (!isloadmore)
                    state_view.showLoading()
            }

            override fun onSuccess(entity: List<FiveOneBean>?, message: String) {
                if (entity != null && entity.isNotEmpty()) {
                    // The type is set by position within this page, so a page of five gets
                    // 0,1,0,1,0 and the next page starts again at 0.
                    entity.forEachIndexed { index, _ ->
                        entity[index].type = index % 2
                    }
                    if (isloadmore) {
                        mAdapter.addData(entity)
                        mAdapter.loadMoreComplete()
                    } else {
                        // A first or retried load replaces all data, then attaches the header and
                        // swaps the loading state for the list.
                        mAdapter.setNewData(entity)
                        mAdapter.addHeaderView(headerView)
                        state_view.showContent()
                    }
                    // Only a non-empty page moves the cursor, so an empty reply never skips a
                    // page.
                    mPage++
                } else {
                    if (isloadmore) {
                        // An empty page while paging ends load-more and appends the footer view
                        // below the last items.
                        mAdapter.loadMoreEnd(true)
                        mAdapter.addFooterView(footView)
                    } else {
                        // An empty first page is shown as the retry state, whose retry button
                        // calls this method again with the same page.
                        state_view.showRetry()
                    }
                }
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(this@FiveOneActivity)
                if (isloadmore) {
                    // A failed page leaves `mPage` unchanged, so the adapter's retry asks for the
                    // same page.
                    mAdapter.loadMoreFail()
                } else {
                    state_view.showRetry()
                }
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 999 from the address list is handled, whatever the request code; other
        // results go straight to `super`.
        if (resultCode == 999) {
            if (this::mAddressDialog.isInitialized) {
                if (mAddressDialog.isShowing)
                    // Closes the old address dialog before a new one is built, so only one stays
                    // on screen.
                    mAddressDialog.dismiss()
            }
            // Casts the "data" extra to `AddressListBean`.
            val mAddressListBean = data?.getSerializableExtra("data") as AddressListBean
            createAddressDialog(mAddressListBean.consignee,
                    mAddressListBean.cellphone,
                    mAddressListBean.province_name,
                    mAddressListBean.city_name,
                    mAddressListBean.areas_name,
                    mAddressListBean.addr,
                    mAddressListBean.auto_id)
        }
        // `super` is called after the address handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Shows the chosen address and keeps the new dialog in `mAddressDialog`. The negative button
    // opens the address list to pick another address. The positive button claims the goods in
    // `mSelectedGoodsId` for the address id `auto_id`.
    internal fun createAddressDialog(consignee: String, cellphone: String, province_name: String, city_name: String, areas_name: String, addr: String, auto_id: String) {
        val contentView = View.inflate(this@FiveOneActivity, R.layout.dialog_showaddress_layout, null)
        contentView.findViewById<TextView>(R.id.name_and_phone).text = consignee + "  " + cellphone
        contentView.findViewById<TextView>(R.id.address).text = province_name + city_name + areas_name + " " + addr
        // Negative opens the address list again; positive sends the claim, with these seven values
        // captured by the callbacks.
        mAddressDialog = MaterialDialog.Builder(this@FiveOneActivity).customView(contentView, true).onNegative(object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                AddressListActivity.startForresult(this@FiveOneActivity, true)
            }
        }).onPositive(object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                MMApi.getGift(auto_id, mSelectedGoodsId, object : RequestCallBack<String>() {
                    // On success the returned string is passed to `OrderDetailsActivity`, so the
                    // order can be opened from the success dialog.
                    override fun onSuccess(entity: String?, message: String) {
                        val contentView=View.inflate(this@FiveOneActivity,R.layout.dialog_noaddress_layout,null)
                        (contentView.findViewById<ImageView>(R.id.textimg)).setImageResource(R.drawable.activity_51_success_icon)
                        contentView.findViewById<TextView>(R.id.content).text="领取成功"
                        val dialog=MaterialDialog.Builder(this@FiveOneActivity).customView(contentView,true)
                                .positiveText("查看订单").negativeText("取消").onPositive(object :MaterialDialog.SingleButtonCallback{
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        OrderDetailsActivity.start(this@FiveOneActivity,entity!!, "")
                                    }
                                }).build()
                        dialog.show()
                    }

                    override fun onError(exception: Throwable) {
                        val contentView=View.inflate(this@FiveOneActivity,R.layout.dialog_noaddress_layout,null)
                        // An error whose message contains that text gets its own icon; all other
                        // errors get the general error icon.
                        if(exception.message?.contains("一次") == true){
                            (contentView.findViewById<ImageView>(R.id.textimg)).setImageResource(R.drawable.activity_51_no_icon)
                        }else{
                            (contentView.findViewById<ImageView>(R.id.textimg)).setImageResource(R.drawable.activity_51_error_icon)
                        }
                        // The server's error message is shown as the dialog text; a null message
                        // appears as the text "null".
                        contentView.findViewById<TextView>(R.id.content).text=exception.message.toString()
                        val dialog=MaterialDialog.Builder(this@FiveOneActivity).customView(contentView,true)
                                .positiveText("确定").build()
                        dialog.show()
                    }
                })
            }
        }).positiveText("确定").negativeText("选择地址").show()
    }

    override fun onResume() {
        super.onResume()
        // The user is reloaded only while the login flag is set, so a login done in
        // `NewLoginActivity` is picked up here.
        if (SPUtils.getInstance().getBoolean("user_login")) {
            mEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
        }
        // Counts are fetched on every resume whatever the login state, so the header and claimable
        // count reflect the latest server data.
        getInviteNum()
    }
}
