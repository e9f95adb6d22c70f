/*
 * Shows a created order's number and price and lets the user pay either from the account balance
 * or through the WeChat SDK. initViews reads the order bean and status that start put in the
 * Intent, picks the default payment method by comparing balance with total, and links the two
 * checkboxes so one stays checked. The pay button either opens the password dialog, whose listener
 * calls MMApi.payUseBalance, or builds a PayReq for the WeChat app. Back and the title bar's left
 * button both open the give-up dialog, which finishes every activity except the main one.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.CreateOrderSuccessBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.ui.TitleBar
import com.bririvan.eshop.ui.widget.GiveupDialog
import com.bririvan.eshop.ui.widget.PayPswDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class OrderPayActivity : BaseActivity() {
    private val mWaitingDialog by lazy {
        MaterialDialog.Builder(this)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .progress(true, 0)
                .contentGravity(GravityEnum.CENTER)
                .content("正在生成订单...")
                .contentColor(resources.getColor(android.R.color.black)).build()
    }
    /**
     * Posts the "update" intent after a balance payment so that receivers in this process can
     * refresh.
     */
    private val mLocaManager by lazy { LocalBroadcastManager.getInstance(this) }

    /**
     * Set in initViews from the "data" extra; the password dialog and pay button read it later, so
     * they depend on initViews having succeeded.
     */
    private lateinit var mData: CreateOrderSuccessBean
    /**
     * Read from the disk cache on first use; after a balance payment its balance is rewritten and
     * stored back under the same key.
     */
    private val mUserEntity by lazy { CacheDiskUtils.getInstance().getSerializable<LoginBean>("user_entity") }

    /**
     * Copied from the "status" extra, or -1 if it is absent. A value of 2 makes a successful
     * balance payment set "show_vip" instead of opening PayResultActivity.
     */
    private var mStatus = 0

    private val mLeftDialog by lazy {
        GiveupDialog(this).apply {
            confirmListener = {
                dismiss()
                AppManager.finishAllExceptMain()
            }
        }
    }

    /**
     * Parsed from the order bean, shown in the labels, and reduced locally by the order total
     * after a balance payment.
     */
    private var mBlance = 0f

    val checkPswDialog by lazy {
        PayPswDialog(this).apply {
            // The listener receives the entered password as it and submits it with the order sn.
            finishListener = {
                val sn = mData.sn
                MMApi.payUseBalance(sn, it, object : RequestCallBack<String>() {
                    // On failure the loading view closes and the password dialog reopens so the
                    // user can try again.
                    override fun onError(exception: Throwable) {
                        LoadingDialogUtil.closeLoading()
                        this@apply.reShow()
                        exception.handleThrowable(this@OrderPayActivity)
                    }

                    override fun onSuccess(entity: String?, message: String) {
                        LoadingDialogUtil.closeLoading()

                        // Example: a balance of 100.0 and a total_price of "30.5" leave 69.5,
                        // which is cached as the string "69.5".
                        mBlance -= mData.total_price.toFloat()
                        mUserEntity.balance = "$mBlance"
                        CacheDiskUtils.getInstance().put("user_entity", mUserEntity)
                        mLocaManager.sendBroadcast(Intent("update"))
                        if (mStatus == 2) {
                            SPUtils.getInstance().put("show_vip", true)
                        } else {
                            PayResultActivity.start(this@OrderPayActivity, true)
                        }
                        // Both branches finish every activity except the main one and then show
                        // the server message.
                        AppManager.finishAllExceptMain()
                        T.show(this@OrderPayActivity, message, 1)
                    }

                    override fun onStart() {
                        // The password dialog closes and a loading view appears while the request
                        // runs.
                        this@apply.dismiss()
                        LoadingDialogUtil.showLoadingDialog(this@OrderPayActivity, "正在支付...")
                    }

                })
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirmorder_pay
    }

    companion object {
        /**
         * Writes the extras under the keys "data" and "status", which initViews reads back.
         */
        fun start(c: Context, bean: CreateOrderSuccessBean, status: Int) {

            c.startActivity(Intent(c, OrderPayActivity::class.java)
                    .putExtra("data", bean)
                    .putExtra("status", status))
        }
    }

    override fun initViews() {
        // A missing or wrong-typed extra makes the cast throw, so the user gets a toast and the
        // activity closes before any view is bound.
        try {
            mData = intent.getSerializableExtra("data") as CreateOrderSuccessBean
        } catch (e: Exception) {
            T.show(this, "获取支付信息失败,请重试.",3)
            finish()
            return
        }

        mStatus = intent.getIntExtra("status", -1)

        findViewById<TextView>(R.id.order_id).text = mData.sn
        findViewById<TextView>(R.id.order_price).text = "￥${mData.total_price}"

        //余额支付
        mBlance = mData.balance.toFloat()
        // Example: a balance of 20.0 against 35.0 disables the balance row and preselects WeChat;
        // with 50.0 only pay_text receives the balance label.
        if (mBlance < mData.total_price.toFloat()) {
            //余额不足
            findViewById<TextView>(R.id.paytext_2).text = "余额支付(剩余:¥$mBlance)"
            findViewById<TextView>(R.id.paytext_2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.paytext_2_1).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.pay_checkbox).isChecked = false
            findViewById<CheckBox>(R.id.wechatpay_checkbox).isChecked = true
            findViewById<TextView>(R.id.pay_text).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout6).isEnabled = false
        } else {
            findViewById<TextView>(R.id.pay_text).text = "余额支付(剩余:¥$mBlance)"
        }

        // The listeners mirror each other. Checking one box unchecks the other, and that box's
        // listener then sets a value that is already held, so the chain stops.
        findViewById<CheckBox>(R.id.pay_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<CheckBox>(R.id.wechatpay_checkbox).isChecked = !isChecked
        }
        findViewById<CheckBox>(R.id.wechatpay_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<CheckBox>(R.id.pay_checkbox).isChecked = !isChecked
        }
        findViewById<ConstraintLayout>(R.id.layout6).click {
            findViewById<CheckBox>(R.id.pay_checkbox).isChecked = true
        }
        findViewById<ConstraintLayout>(R.id.layout4).click {
            findViewById<CheckBox>(R.id.wechatpay_checkbox).isChecked = true
        }
        findViewById<TitleBar>(R.id.titlebar).setOnLeftClickListener {
            mLeftDialog.show()
        }
        findViewById<TextView>(R.id.pay_btn).click {
            // The cache is read again on each tap instead of using mUserEntity, so the current
            // isset_dealpasswd value is seen.
            if (findViewById<CheckBox>(R.id.pay_checkbox).isChecked) {
                //余额支付,先验证是否存在支付密码
                val userEntity = CacheDiskUtils.getInstance().getSerializable<LoginBean>("user_entity")
                // Only the exact string "1" counts as having a password; any other value offers to
                // open PayPswActivity.
                if (userEntity.isset_dealpasswd == "1") {
                    //已经有支付密码
                    checkPswDialog.show()
                } else {
                    //没有支付密码
                    MaterialDialog.Builder(this)
                            .content("您还没有设置支付密码")
                            .negativeText("取消")
                            .positiveText("去设置")
                            .onPositive { dialog, which -> PayPswActivity.start(this) }
                            .show()
                }

            } else {
                //微信支付
                val bean = mData.unified.get(0)
                // Only the first unified entry is used, and an empty list makes get(0) throw.
                WXPay(bean)
            }
        }

    }


    /**
     * Registers the app id, and only if the WeChat client is installed copies the signed fields
     * into a PayReq and sends it; the payment result is not handled here.
     */
    fun WXPay(bean: CreateOrderSuccessBean.UnifiedBean) {
        val weiXinAppId = "YOUR_WECHAT_APP_ID"
        val wxapi = WXAPIFactory.createWXAPI(this, weiXinAppId)
        wxapi.registerApp(weiXinAppId)
        if (wxapi.isWXAppInstalled) {
            val request = PayReq()
            request.appId = bean.appid
            request.partnerId = bean.partnerid
            request.prepayId = bean.prepay_id
            request.packageValue = bean.wxpackage
            request.nonceStr = bean.noncestr
            request.timeStamp = bean.timestamp.toString()
            request.sign = bean.sign
            // The status is stored before the request is sent, so it stays saved even if the
            // payment is abandoned.
            SPUtils.getInstance().put("is_getvip", mStatus)

            wxapi.sendReq(request)
        } else {
            T.show(this, "未安装微信客户端",3)
        }
    }

    /**
     * Back opens the give-up dialog instead of finishing, the same as the title bar's left button.
     */
    override fun onBackPressed() {
        mLeftDialog.show()
    }
}
