/*
 * Shows the member centre for the logged-in user by reading the LoginBean cached under
 * "user_entity" and filling in balance, sales, today's order count, invite code, avatar and
 * nickname, switching to the VIP style when level is "3". initViews builds the screen and
 * registers a local "update" receiver, which calls update() to re-read the cache and refresh the
 * changing fields. A six-entry grid and the order-status rows open other screens, chosen by list
 * index or view. The chat entry goes through checkChat, which initialises the chat SDK once per
 * fragment instance before startChat. onResume applies the VIP style when the "show_vip"
 * preference is set and writes the upgraded entity back to the cache.
 */
package com.bririvan.eshop.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bririvan.es.CouponsActivity
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.DividerItemDecoration
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.MQGlideImageLoader4
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadHead
import com.bririvan.eshop.core.ui.DrawableTextView
import com.bririvan.eshop.ui.activity.AccountManageActivity
import com.bririvan.eshop.ui.activity.AddressListActivity
import com.bririvan.eshop.ui.activity.InviteDownloadActivity
import com.bririvan.eshop.ui.activity.JoinVIPActivity
import com.bririvan.eshop.ui.activity.OrderlistActivity
import com.bririvan.eshop.ui.activity.SettingActivity
import com.bririvan.eshop.ui.activity.UserInfoActivity
import com.bririvan.eshop.ui.adapter.PersonalItemAdapter
import com.bririvan.eshop.ui.widget.VIPDialog
import com.meiqia.core.callback.OnInitCallback
import com.meiqia.meiqiasdk.imageloader.MQImage
import com.meiqia.meiqiasdk.util.MQConfig
import com.meiqia.meiqiasdk.util.MQIntentBuilder

import java.util.HashMap

/**
 * 会员中心
 */
class UserFragment : BaseFragment() {

    /**
     * Loaded from the disk cache in initViews and again in update(); onResume may change its level
     * and save it back. It is lateinit, so reading it before initViews throws.
     */
    private lateinit var mUserEntity: LoginBean
    /**
     * Set to true only in the SDK success callback; a failed init leaves it false, so the next tap
     * on the chat entry tries again.
     */
    private var chatInit = false
    /**
     * Built lazily once per fragment, so the same receiver instance is registered and unregistered
     * each time the view is recreated.
     */
    private val mBroadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "update") {
                    // update() dereferences view!!; the receiver is unregistered with the view, so
                    // a broadcast reaches it only while the view exists.
                    update()
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && isViewPrepare() || isVisibleToUser) {
        } else if (isViewPrepare()) {
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_personal

    override fun getBundle(bundle: Bundle?) {}

    private lateinit var mManager: LocalBroadcastManager
    override fun initViews(rootView: View) {
        // Every view filled below reads this entity, so the cache read has to stay ahead of them.
        mUserEntity = CacheDiskUtils.getInstance().getSerializable<LoginBean>("user_entity")
        //注册广播，用于更新用户信息
        mManager = LocalBroadcastManager.getInstance(mContext)

        val balance_money = view!!.findViewById<TextView>(R.id.balance_money)
        // The balance gets a currency prefix, so a balance that prints as 12.5 is shown as "¥
        // 12.5".
        balance_money.text = "¥ ${mUserEntity.balance}"

        val saleView = view!!.findViewById<TextView>(R.id.sale_money)
        saleView.text = mUserEntity.total_price.toString()
        val orderCount = view!!.findViewById<TextView>(R.id.order_count)
        orderCount.text = mUserEntity.today_orders_number.toString()
        //注册广播，用于更新用户信息
        val intentFilter = IntentFilter("update")
        // The receiver is registered here for each view creation and unregistered in
        // onDestroyView. Its lifetime therefore follows the view, not the fragment.
        mManager.registerReceiver(mBroadcastReceiver, intentFilter)

        val inviteCodeView = view!!.findViewById<TextView>(R.id.invite_code)
        // The recommendation code is shown behind a fixed label; the VIP branch below only changes
        // this view's background.
        inviteCodeView.text = "邀请码:${mUserEntity.recommendation_code}"
        val headView = view!!.findViewById<ImageView>(R.id.head)
        headView.loadHead(mUserEntity.photo, false)

        // Level "3" is the only value that switches to the VIP background, level icon and
        // invite-code background; onResume applies the same styling when the flag is set.
        if (mUserEntity.level == "3") {
            //VIP用户
            //使用VIP样式背景，替换头像为VIP头像
            val topBcgView = view!!.findViewById<View>(R.id.top_bcg)
            topBcgView.setBackgroundResource(R.drawable.vip_bcg)

            val lvIconView = view!!.findViewById<ImageView>(R.id.lv_icon)
            lvIconView.setImageResource(R.drawable.icon_level_vip)

            inviteCodeView.setBackgroundResource(R.drawable.vip_level_bg)

            // The VIP default avatar replaces the loadHead result only when there is no photo, so
            // a user's own picture is kept.
            if (mUserEntity.photo.isEmpty()) {
                headView.setImageResource(R.drawable.pic_default_vip)
            }

        }
        headView.click {
            UserInfoActivity.start(mContext)
        }

        val nameView = view!!.findViewById<TextView>(R.id.name)
        nameView.text = mUserEntity.nickname

        val recycerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Three columns, so the six entries below fill two rows.
        recycerView.layoutManager = GridLayoutManager(mContext, 3)
        // The order of these labels must match the position cases in the click listener below;
        // reordering one list without the other opens the wrong screen for an entry.
        val personalAdapter =
            PersonalItemAdapter(mContext, mutableListOf("提现管理", "地址管理", "我的优惠券", "联系客服", "系统设置", "邀请下载"))
        recycerView.adapter = personalAdapter
        // Both dividers use the same line color. The orientation, horizontal here and vertical
        // below, selects which divider each decoration draws.
        recycerView.addItemDecoration(
            DividerItemDecoration(
                LinearLayoutManager.HORIZONTAL,
                mContext.resources.getColor(R.color.line_color)
            )
        )
        recycerView.addItemDecoration(
            DividerItemDecoration(
                LinearLayoutManager.VERTICAL,
                mContext.resources.getColor(R.color.line_color)
            )
        )
        val balanceView = view!!.findViewById<LinearLayout>(R.id.personal_balance)
        balanceView.click {
        }
        //条目点击事件
        personalAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> AccountManageActivity.start(mContext)
                1 -> AddressListActivity.start(mContext)
                2 -> CouponsActivity.start(mContext)
                // The contact-service entry goes through checkChat, so the chat screen opens only
                // after the SDK has been initialised.
                3 -> checkChat()
                4 -> SettingActivity.start(mContext)
                5 -> InviteDownloadActivity.start(mContext)
            }
        }
        //待付款
        val beforeView = view!!.findViewById<FrameLayout>(R.id.before_pay)
        beforeView.click {
            // The integer selects the order list: 1 to 4 follow the four status rows in this
            // method and 0 is used by the all-orders link.
            OrderlistActivity.start(mContext, 1)
        }
        //待发货
        val shipView = view!!.findViewById<FrameLayout>(R.id.before_send)
        shipView.click {
            OrderlistActivity.start(mContext, 2)
        }
        //待收货
        val receiptView = view!!.findViewById<FrameLayout>(R.id.before_receive)
        receiptView.click {
            OrderlistActivity.start(mContext, 3)
        }
        //待评价
        val commentView = view!!.findViewById<FrameLayout>(R.id.before_comment)
        commentView.click {
            OrderlistActivity.start(mContext, 4)
        }
        //全部
        val allView = view!!.findViewById<TextView>(R.id.all_order)
        allView.click {
            OrderlistActivity.start(mContext, 0)
        }

        val vipLayoutView = view!!.findViewById<RelativeLayout>(R.id.vip_layout)
        vipLayoutView.click {
            JoinVIPActivity.start(mContext, "")
        }
        val serviceView = view!!.findViewById<DrawableTextView>(R.id.service)
        serviceView.click {
            OrderlistActivity.start(mContext, 4)
        }
    }

    /**
     * On the first call it shows a loading dialog and opens the chat from the success callback;
     * once chatInit is true it opens the chat directly.
     */
    private fun checkChat() {
        if (!chatInit) {
            //未初始化sdk
            LoadingDialogUtil.showLoadingDialog(mContext, "正在初始化...")
            MQConfig.init(mContext, "YOUR_MEIQIA_APP_KEY", object : OnInitCallback {
                override fun onSuccess(s: String?) {
                    LoadingDialogUtil.closeLoading()
                    chatInit = true
                    startChat()
                }

                // The loading dialog is closed on both outcomes; on failure the SDK message is
                // appended to the retry text and chatInit stays false.
                override fun onFailure(errorCode: Int, s: String?) {
                    LoadingDialogUtil.closeLoading()
                    T.show(mContext, "初始化失败,请稍后重试 $s", 3)
                }
            })
        } else {
            startChat()
        }
    }

    private fun startChat() {
        // The client attributes are built from the cached user under the keys name, gender, tel
        // and avatar.
        val clientAttr = HashMap<String, String>()
        clientAttr["name"] = mUserEntity.nickname
        clientAttr["gender"] = mUserEntity.sex
        clientAttr["tel"] = mUserEntity.cellphone
        clientAttr["avatar"] = mUserEntity.photo
        // The client avatar is turned on only when a photo exists; this class never sets the flag
        // back to false.
        if (mUserEntity.photo.isNotEmpty()) {
            MQConfig.isShowClientAvatar = true
        }
        // The image loader is set before the chat intent is built, on every call.
        MQImage.setImageLoader(MQGlideImageLoader4())
        // The user's user_id goes in as the customized id, together with the attribute map built
        // above.
        val intent = MQIntentBuilder(mContext)
            .setCustomizedId(mUserEntity.user_id)
            .setClientInfo(clientAttr)
            .build()
        mContext.startActivity(intent)
    }

    companion object {
        /**
         * The arguments are an empty Bundle, and getBundle in this class ignores what it receives.
         */
        fun newInstance() = UserFragment().apply {
            arguments = Bundle()
        }
    }

    override fun lazyLoad() {}
    //刷新用户信息
    internal fun update() {
        mUserEntity = CacheDiskUtils.getInstance().getSerializable<LoginBean>("user_entity")
        val headView = view!!.findViewById<ImageView>(R.id.head)
        headView.loadHead(mUserEntity.photo, false)
        val nameView = view!!.findViewById<TextView>(R.id.name)
        nameView.text = mUserEntity.nickname
        val balanceView = view!!.findViewById<TextView>(R.id.balance_money)
        balanceView.text = "¥ ${mUserEntity.balance}"
        val saleView = view!!.findViewById<TextView>(R.id.sale_money)
        saleView.text = mUserEntity.total_price.toString()
        val orderView = view!!.findViewById<TextView>(R.id.order_count)
        orderView.text = mUserEntity.today_orders_number.toString()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // mManager is lateinit and set in initViews, which runs whenever the views are created.
        mManager.unregisterReceiver(mBroadcastReceiver)
    }

    /**
     * This reads view!!, so it relies on the view existing whenever the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        //需要展示会员弹窗时，切换为会员样式并保存
        // The "show_vip" flag is read on every resume and cleared only after the VIP style is
        // applied and the user entity is saved, so the dialog shows once per flag and later cache
        // reads already carry level "3".
        if (SPUtils.getInstance().getBoolean("show_vip")) {
            // The dialog opens first, and then the VIP branch of initViews is repeated for the
            // current view.
            VIPDialog(mContext).show()
            //使用VIP样式背景，替换头像为VIP头像
            val topBcgView = view!!.findViewById<View>(R.id.top_bcg)
            topBcgView.setBackgroundResource(R.drawable.vip_bcg)

            val lvIconView = view!!.findViewById<ImageView>(R.id.lv_icon)
            lvIconView.setImageResource(R.drawable.icon_level_vip)
            val recommendationCodeView = view!!.findViewById<TextView>(R.id.invite_code)
            recommendationCodeView.setBackgroundResource(R.drawable.vip_level_bg)
            // The level is changed in memory before the put below, so the cached entity and later
            // update() reads carry the VIP level.
            mUserEntity.level = "3"
            if (mUserEntity.photo.isEmpty()) {
                val headView = view!!.findViewById<ImageView>(R.id.head)
                headView.setImageResource(R.drawable.pic_default_vip)
            }
            CacheDiskUtils.getInstance().put("user_entity", mUserEntity)
            // The flag is cleared only after the cache write, so a resume that stops earlier shows
            // the dialog again next time.
            SPUtils.getInstance().put("show_vip", false)
        }
    }
}
