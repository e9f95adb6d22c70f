/*
 * Shows a personal-center screen: login state, avatar, VIP level, invite code, a three-page
 * balance pager, order shortcuts and a grid of account features. Login state is read from the
 * "user_login" preference on every check. When it is set, showLogin starts two requests whose
 * callbacks fill the views, merge fresh fields into the cached "user_entity" and write it back.
 * mUserEntity and list are the shared state: mUserEntity is usable only after a successful load or
 * an "update" broadcast, and list always holds three pages that are refilled in place. initViews
 * must run first, because showLogin touches the bound views and mPageradaper.
 */
package com.bririvan.eshop.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bririvan.es.CouponsActivity
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.BalanceBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.ShopCountBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.ALog
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.ClipboardUtils
import com.bririvan.eshop.core.tools.ImageUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.MQGlideImageLoader4
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadHead
import com.bririvan.eshop.mvp.model.BalanceModel
import com.bririvan.eshop.ui.activity.AccountManageActivity
import com.bririvan.eshop.ui.activity.AddressListActivity
import com.bririvan.eshop.ui.activity.GiftBagActivity
import com.bririvan.eshop.ui.activity.HelpCenterActivity
import com.bririvan.eshop.ui.activity.HomeActivity
import com.bririvan.eshop.ui.activity.InviteDownloadActivity
import com.bririvan.eshop.ui.activity.InviteRecordActivity
import com.bririvan.eshop.ui.activity.MyFindActivity
import com.bririvan.eshop.ui.activity.MyShopActivity
import com.bririvan.eshop.ui.activity.NewLoginActivity
import com.bririvan.eshop.ui.activity.OrderlistActivity
import com.bririvan.eshop.ui.activity.SettingActivity
import com.bririvan.eshop.ui.activity.UserInfoActivity
import com.bririvan.eshop.ui.adapter.PersonViewPagerAdapter
import com.bririvan.eshop.ui.adapter.PersonalItemAdapter
import com.bririvan.eshop.ui.widget.QrcodeDialog
import com.bririvan.eshop.ui.widget.VIPDialog
import com.meiqia.core.callback.OnInitCallback
import com.meiqia.meiqiasdk.imageloader.MQImage
import com.meiqia.meiqiasdk.util.MQConfig
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import java.io.File
import android.net.Uri
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_new_personal.*

/**
 * 个人中心页
 */
class NewUserFragment : BaseFragment() {

    // Registered in initViews on the local broadcast manager with an "update" filter, so only
    // local "update" broadcasts reach it; the action check repeats that filter.
    private inner class MyBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action=="update") {
                update()
            }
        }
    }


    // Assigned only in getUserData's success callback and in update(); the clicks that read it
    // check isInitialized first.
    private lateinit var mUserEntity: LoginBean

    private lateinit var mPageradaper: PersonViewPagerAdapter
    // Always holds three pages after initViews: index 0 for totals, 1 for the week and 2 for the
    // month. It is cleared and refilled in place, then the pager adapter is notified.
    private val list = ArrayList<BalanceModel>()

    // Created lazily so that registerReceiver and unregisterReceiver get the same instance.
    private val mBroadcastReceiver: BroadcastReceiver by lazy {  MyBroadCastReceiver() }

    private lateinit var mManager: LocalBroadcastManager
    // Built on first show. The listener gets the dialog's view and an option code: 1 shares the
    // view as an image to WeChat, 2 to WeChat Moments, and 3 saves it. Any other code only
    // dismisses.
    val mQRcodeDialog: QrcodeDialog by lazy {
        QrcodeDialog(mContext).apply{
            mClcikListener = { v, options ->
                when(options){
                    1->{
                        val params = Platform.ShareParams()
                        params.shareType = Platform.SHARE_IMAGE
                        // view2Bitmap also dismisses the dialog before capturing, so the later
                        // dismiss() call repeats that step.
                        params.imageData = view2Bitmap(v)

                        val wechat = ShareSDK.getPlatform(Wechat.NAME)
                        wechat.share(params)
                    }
                    2->{
                        val params = Platform.ShareParams()
                        params.shareType = Platform.SHARE_IMAGE
                        params.imageData = view2Bitmap(v)
                        val friend = ShareSDK.getPlatform(WechatMoments.NAME)
                        friend.share(params)
                    }
                    3->{
                        // Saves to a fixed file name under Constants.ESHOP_PATH, so each save
                        // replaces the previous QR image.
                        ImageUtils.save(view2Bitmap(v), Constants.ESHOP_PATH+  "myqrcode.jpg", Bitmap.CompressFormat.JPEG)
                        // Asks the media scanner to index the new file so it can show up in the
                        // gallery.
                        mContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(Constants.ESHOP_PATH + "myqrcode.jpg"))))
                        T.show(mContext,"成功保存到相册", 1)
                    }
                }
                dismiss()
            }
        }
    }

    // Switches the host's status bar as the tab is shown or hidden: no window fitting with a light
    // font while this page is visible, and fitting with a dark font otherwise. isViewPrepare
    // guards against running before the views exist, because showLogin touches them.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if(isVisibleToUser&&isViewPrepare) {
            (activity as HomeActivity).immersionBar.fitsSystemWindows(false).statusBarDarkFont(false, 0.2f).init()
            // Refreshes the login state and user data on every switch to this tab.
            showLogin()
        } else if(!isVisibleToUser&&isViewPrepare){
            (activity as HomeActivity).immersionBar.fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).init()

        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_new_personal

    override fun initViews(rootView: View) {
        // Must be assigned before the registration below and before onDestroy, which unregisters
        // through it.
        mManager = LocalBroadcastManager.getInstance(mContext)
        qrcode.click {
            // A logged-out user is sent to login. mUserEntity is only assigned once user data has
            // loaded, so a tap before then is ignored.
            if (!SPUtils.getInstance().getBoolean("user_login")) {
                NewLoginActivity.start(mContext)
                return@click
            }
            // The level check below reads mUserEntity.level, so it must not run before the entity
            // is loaded.
            if (!this::mUserEntity.isInitialized) return@click
            // level is a numeric string. Values above 2 (3 or 4) may generate the shop QR code.
            // toInt() throws on a non-numeric level.
            if(mUserEntity.level.toInt()>2) {
                mQRcodeDialog.show()
            }else{
                MaterialDialog.Builder(mContext)
                        .content("需要加入店员会员才能生成店铺二维码")
                        .positiveText("去加入")
                        .onPositive { _, _ ->
                            GiftBagActivity.start(mContext)
                        }
                        .negativeText("取消")
                        .show()
            }
        }
        // The receiver stays registered until onDestroy, so broadcasts arrive even while this tab
        // is hidden.
        mManager.registerReceiver(mBroadcastReceiver, IntentFilter("update"))

        //头像
        head.click{
            if(SPUtils.getInstance().getBoolean("user_login")) {
                UserInfoActivity.start(mContext)
            }else{
                NewLoginActivity.start(mContext)
            }
        }
        //登录/注册
        loginorregist.click{
            NewLoginActivity.start(mContext)
        }

        // Four columns hold the nine labels below as three rows (4 + 4 + 1). The click handler
        // depends on label order: position 0 is the first label.
        recyclerview.layoutManager = GridLayoutManager(mContext,4)
        val adapter = PersonalItemAdapter(mContext, mutableListOf("资金管理","我的店铺","我的团队","我的优惠券","礼包购买","地址管理","我的发布","联系客服","帮助中心"))
        recyclerview.adapter = adapter
        // A limit of 3 with only three pages keeps every balance page alive while swiping.
        viewpager.offscreenPageLimit = 3
        viewpager.pageMargin =mContext.resources.getDimensionPixelSize(R.dimen.x5)
        // Starts the pager with three empty pages so the adapter has its fixed page count before
        // any data loads.
        list.add(BalanceModel())
        list.add(BalanceModel())
        list.add(BalanceModel())
        mPageradaper = PersonViewPagerAdapter(mContext,list)
        viewpager.adapter =mPageradaper

        // Positions 0–6 need a login, and logged-out taps open login with argument 1. The second
        // when runs after that check, so positions 7 (chat) and 8 (help) launch either way; a
        // logged-out tap on them also opens login.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if(SPUtils.getInstance().getBoolean("user_login")){
                when(position){
                    0-> AccountManageActivity.start(mContext)
                    1-> MyShopActivity.start(mContext)
                    2-> InviteRecordActivity.start(mContext)
                    3-> CouponsActivity.start(mContext)
                    4-> GiftBagActivity.start(mContext)
                    5-> AddressListActivity.start(mContext)
                    6-> MyFindActivity.start(mContext)
                }
            }else{
                NewLoginActivity.start(mContext,1)
            }
            when(position){
                7-> checkChat()
                8-> HelpCenterActivity.start(mContext)
            }
        }

        //待付款
        before_pay.click {
            if (SPUtils.getInstance().getBoolean("user_login")) {
                OrderlistActivity.start(mContext, 1)
            } else {
                NewLoginActivity.start(mContext, 1)
            }
        }

        //设置
        setting.click { SettingActivity.start(mContext) }

        //待发货
        before_send.click {
            if(SPUtils.getInstance().getBoolean("user_login")){
                OrderlistActivity.start(mContext, 2)
            }else{
                NewLoginActivity.start(mContext,1)
            }
        }
        //待收货
        before_receive.click {
            if (SPUtils.getInstance().getBoolean("user_login")) {
                OrderlistActivity.start(mContext, 3)
            } else {
                NewLoginActivity.start(mContext, 1)
            }
        }
        //待评价
        before_comment.click {
            if (SPUtils.getInstance().getBoolean("user_login")) {
                OrderlistActivity.start(mContext, 4)
            } else {
                NewLoginActivity.start(mContext, 1)
            }
        }
        //全部订单
        all_order.click {  if(SPUtils.getInstance().getBoolean("user_login")){
            OrderlistActivity.start(mContext, 0)
        }else{
            NewLoginActivity.start(mContext,1)
        }}
        //邀请下载
        user_invite.setOnClickListener {
            InviteDownloadActivity.start(mContext)
        }
        // Opens the same tab index, 4, as the awaiting-review button.
        service.click {  if(SPUtils.getInstance().getBoolean("user_login")){
            OrderlistActivity.start(mContext, 4)
        }else{
            NewLoginActivity.start(mContext,1)
        }}
        copy.click {
            if(this::mUserEntity.isInitialized){
                // Reads the first nested user_info entry. getUserData checks that list is
                // non-empty before it shows the copy button.
                ClipboardUtils.copyText(mUserEntity.user_info.user_info[0].recommendation_code)
                T.show(mContext,"已复制", 1)
            }
        }

    }

    // Set only on a successful SDK init. A failed init leaves it false, so the next tap retries.
    private var chatInit =false
    private fun checkChat(){
        if (!chatInit ){
            // The loading dialog covers the asynchronous init; both callbacks close it.
            LoadingDialogUtil.showLoadingDialog(mContext,"正在初始化...")
            MQConfig.init(mContext, "YOUR_MEIQIA_APP_KEY", object : OnInitCallback {
                override fun onSuccess(clientId: String?) {
                    LoadingDialogUtil.closeLoading()
                    chatInit = true
                    startChat()
                }

                override fun onFailure(code: Int, message: String?) {
                    LoadingDialogUtil.closeLoading()
                    T.show(mContext,"初始化失败,请稍后重试 $message", 2)
                }
            })
        }else {
            startChat()
        }
    }

    // Fills the chat client info from mUserEntity and launches the chat screen built by
    // MQIntentBuilder.
    private fun startChat(){
        val clientInfo = HashMap<String, String>()
        // When logged out, the chat starts with an empty customized id and no client info. When
        // logged in, it waits until the user data has loaded into mUserEntity.
        var custId = ""
        if (SPUtils.getInstance().getBoolean("user_login")) {
            if (!this::mUserEntity.isInitialized) return
            clientInfo["name"] = mUserEntity.nickname
            clientInfo["gender"] = mUserEntity.sex
            clientInfo["tel"] = mUserEntity.cellphone
            clientInfo["avatar"] = mUserEntity.photo
            if(mUserEntity.photo.isNotEmpty())
                // The flag is only ever set to true here, so once one logged-in user with a photo
                // opens chat it stays on.
                MQConfig.isShowClientAvatar = true
            custId = mUserEntity.user_id
        }
        // The Glide-based image loader is set before the chat intent is built, on every launch.
        MQImage.setImageLoader(MQGlideImageLoader4())
        val intent = MQIntentBuilder(mContext)
                .setCustomizedId(custId)
                .setClientInfo(clientInfo)
                .build()
        mContext.startActivity(intent)
    }
    companion object {
        /**
         * Attaches an empty Bundle; getBundle ignores its argument, so no arguments are read.
         */
        fun newInstance(): NewUserFragment {
            val newUserFragment = NewUserFragment()
            val bundle = Bundle()
            newUserFragment.arguments = bundle
            return newUserFragment
        }
    }

    override fun getBundle(bundle: Bundle?) {

    }

    /**
     * 懒加载
     */
    override fun lazyLoad() {
        // Deferred first load: it fills the header and pager from the saved login state.
        showLogin()
    }

    /**
     * 获取用户数据
     */
    private fun getUserData() {
        //用户详情
        MMApi.getBalance(object :RequestCallBack<BalanceBean>(){
            override fun onSuccess(entity: BalanceBean?, message: String) {
                // Reloads the entity from disk cache on each success, so the login flow must
                // already have stored "user_entity". The non-null cast throws if the stored value
                // is null or not a LoginBean.
                mUserEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
                if (entity != null) {
                    list.clear()
                    // Page 0 gets balance, total money and total count. Pages 1 and 2 get the week
                    // and month money and counts, with an empty third field.
                    list.add(BalanceModel(entity.balance,entity.all_money.toString(),entity.all_count.toString()))
                    list.add(BalanceModel(entity.week_money.toString(),entity.week_count.toString(),""))
                    list.add(BalanceModel(entity.month_money.toString(),entity.month_count.toString(),""))
                    mPageradaper.notifyDataSetChanged()
                    // A missing or empty nested user_info list leads to the else branch, which
                    // ends the session.
                    if (mUserEntity.user_info!=null&&mUserEntity.user_info.user_info!=null&&mUserEntity.user_info.user_info.isNotEmpty()) {
                        try {
                            head.loadHead(mUserEntity.photo, false)
                            invite_code.text = mUserEntity.user_info.user_info[0].recommendation_code.toString()
                        } catch (_: Exception) {

                        }
                        // The safe calls cover a response arriving after the view is gone; the
                        // entity below is still merged and cached.
                        if(entity.nonpay != 0){
                            nonpay?.text = entity.nonpay.toString()
                            nonpay?.visibility= View.VISIBLE
                        }else{
                            nonpay?.visibility = View.GONE
                        }
                        user_name?.text = mUserEntity.nickname
                        // Fresh level, level name, upgrade level, balance, token and gift record
                        // come from the response and are merged into the cached entity. The cache
                        // is then rewritten so other screens read the new values.
                        mUserEntity.level = entity.user_info[0].level
                        mUserEntity.level_name = entity.user_info[0].level_name

                        //更新级别
                        mUserEntity.user_info.uplevel= entity.uplevel
                        //更新余额
                        mUserEntity.user_info.balance = entity.balance
                        //更新token
                        mUserEntity.token = entity.user_info[0].token

                        mUserEntity.giftrecord = entity.giftrecord
                        CacheDiskUtils.getInstance().put("user_entity", mUserEntity)
                        //设置VIP图标
                        try {
                            // Only levels "1" to "4" set an icon; any other value leaves the
                            // current image.
                            when (mUserEntity.level) {
                                "1" -> vip_status.setImageResource(R.drawable.level_1)
                                "2" -> vip_status.setImageResource(R.drawable.level_2)
                                "3" -> vip_status.setImageResource(R.drawable.level_3)
                                "4" -> vip_status.setImageResource(R.drawable.level_4)
                            }
                        } catch (e: Exception) {
                            ALog.d("设置VIP图失败")
                        }
                        MMApi.resetEntity()

                    } else {
                        // Treats the missing nested profile as an expired login: it closes the
                        // other activities, clears the login flag and opens login.
                        T.show(mContext, "登录已失效,请重新登录", 2)
                        AppManager.finishAllExceptMain()
                        SPUtils.getInstance().put("user_login", false)
                        NewLoginActivity.start(mContext)

                    }
                }else{
                    T.show(mContext,"用户信息获取失败", 2)
                }
            }
            override fun onError(exception: Throwable) {
                T.show(mContext,"获取用户信息失败", 2)

            }
        })

        //我发布的商品统计
        MMApi.getShopCount(object :RequestCallBack<ShopCountBean>(){
            override fun onSuccess(entity: ShopCountBean?, message: String) {
                // Safe calls leave the views alone when the fragment's views are gone. A null
                // entity sets the texts to null, and that null result is also cached.
                shop_value_1?.text = entity?.publish
                shop_value_2?.text = entity?.selled
                shop_value_3?.text = entity?.unpublish
                // Caches the counts under "shop_count" whether or not the entity was null.
                CacheDiskUtils.getInstance().put("shop_count",entity)
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(mContext)
            }

        })
    }

    // Called by the "update" broadcast. It redraws the header from the cached entity, and
    // showLogin then requests fresh data again when logged in.
    fun update() {
        // Same non-null cast as in getUserData: it throws if the cache does not hold a LoginBean.
        mUserEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
        head.loadHead(mUserEntity.photo, false)
        user_name.text = mUserEntity.nickname
        showLogin()
    }

    // Dismisses the QR dialog first, then rebuilds the view's drawing cache so the bitmap reflects
    // the current content rather than an older cache.
    fun view2Bitmap(view: View): Bitmap {
        mQRcodeDialog.dismiss()
        view.destroyDrawingCache()
        view.isDrawingCacheEnabled = true
        return view.getDrawingCache(true)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initViews.
        mManager.unregisterReceiver(mBroadcastReceiver)
    }

    // Syncs the header with the "user_login" flag. When logged in it starts the data requests and
    // shows the profile views. When logged out it restores the default avatar, hides those views
    // and resets the pager to three empty pages.
    private fun showLogin(){
        if(SPUtils.getInstance().getBoolean("user_login")) {
            getUserData()
            loginorregist.visibility = View.GONE
            user_name.visibility = View.VISIBLE
            vip_status.visibility = View.VISIBLE
            invite_label.visibility = View.VISIBLE
            invite_code.visibility = View.VISIBLE
            copy.visibility = View.VISIBLE
        }else{
            loginorregist.visibility = View.VISIBLE
            head.setImageResource(R.drawable.pic_default_nor)
            user_name.visibility = View.GONE
            vip_status.visibility = View.GONE
            invite_label.visibility = View.GONE
            invite_code.visibility = View.GONE
            copy.visibility = View.GONE
            // Refilled in place to keep exactly three pages, matching what initViews created.
            list.clear()
            list.add(BalanceModel())
            list.add(BalanceModel())
            list.add(BalanceModel())
            mPageradaper.notifyDataSetChanged()
        }

    }

    override fun onResume() {
        super.onResume()
        // Same guard as in setUserVisibleHint, so returning from another screen refreshes only
        // while this tab is visible.
        if (userVisibleHint && isViewPrepare) {
                showLogin()
        }
        // One-shot flag: the VIP dialog is shown once and the flag is cleared right after, so
        // later resumes skip it.
        if(SPUtils.getInstance().getBoolean("show_vip")){
            val vipDialog = VIPDialog(mContext)
            vipDialog.show()
            SPUtils.getInstance().put("show_vip",false)
        }
    }
}
