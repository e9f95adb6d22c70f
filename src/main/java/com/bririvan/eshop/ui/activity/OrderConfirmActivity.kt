/*
 * Shows a pre-order's goods and price rows, lets the user pick a delivery address and coupon, then
 * creates the order and hands it to the payment screen. initViews reads the PreOrderBean extra and
 * attaches the presenter, which loads the default address and calls back showDefultAddress or
 * showAddressAdd. The address list and the coupon chooser answer through onActivityResult: an
 * address replaces the presenter's, and a coupon re-prices the goods through a new temporary
 * order. The commit button checks the address and, for goods that need an ID number, asks for one
 * before createOrder; mBean and mCouponId are the state every step reads.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import com.bririvan.eshop.R
import com.bririvan.eshop.bean.OrderBean
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.bean.CreateOrderSuccessBean
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.bean.TempOrderBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.mvp.OrderConfirmContract
import com.bririvan.eshop.mvp.presenter.OrderConfirmPresenter
import com.bririvan.eshop.ui.adapter.OrderComfirmAdapter
import com.bririvan.eshop.ui.widget.IDcardInfoDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_order_confirm.*

/**
 * Confirms a pre-order: delivery address, coupon, the receiver's ID number for cross-border goods,
 * then creates the order (activityId = seckill session, or empty) and opens its payment
 * (status 2 for a gift bag).
 */
class OrderConfirmActivity : BaseActivity(), OrderConfirmContract.OrderConfrimView {
    companion object {
        /**
         * Puts the three extras that initViews, createOrder and the create-order success callback
         * read back; activityId goes to the server unchanged and isGift picks the payment status.
         */
        fun start(c: Context, bean: PreOrderBean, activityId: String, isGift: Boolean) {
            c.startActivity(Intent(c, OrderConfirmActivity::class.java)
                    .putExtra("data", bean)
                    .putExtra("activity_id", activityId)
                    .putExtra("is_gift", isGift))
        }
    }

    private val mPresenter by lazy { OrderConfirmPresenter(this) }
    private lateinit var mBean: PreOrderBean
    // "-1" stands for no coupon chosen: showPrice then shows the count of usable coupons, and the
    // value is sent as is to createOrder; onActivityResult replaces it only after a successful
    // re-pricing.
    private var mCouponId = "-1"
    private val mAdapter = OrderComfirmAdapter(mutableListOf())
    private val mGoodsAdapter = object : BaseQuickAdapter<PreOrderBean.GoodsListBean, BaseViewHolder>(R.layout.item_confirm_goods) {
        override fun convert(helper: BaseViewHolder, item: PreOrderBean.GoodsListBean) {
            // Price and count share one text, e.g. a user_price of 45.00 and a goods_number of 2
            // give "¥45.00" over "x2".
            helper.setText(R.id.title, item.goods_name).setText(R.id.price, "¥${item.user_price}\nx${item.goods_number}")
            loadImage(helper.getView<ImageView>(R.id.img), item.goods_pic)
        }
    }
    private val mIDcardDialog by lazy {
        IDcardInfoDialog(this).apply {
            // Only the first callback argument, the ID number, is used; an empty one leaves the
            // dialog open with a toast, and any other closes it and creates the order with it.
            onclicked = { idCard, _, _ ->
                if (idCard.isEmpty()) {
                    T.show(this@OrderConfirmActivity, "请输入身份证号")
                } else {
                    dismiss()
                    createOrder(idCard)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_order_confirm

    override fun initViews() {
        // Read before anything else, since showPrice and the click handlers all use mBean.
        mBean = intent.getSerializableExtra("data") as PreOrderBean
        // Attached before getDefultAddress at the end of initViews, so the presenter's answer
        // reaches this view.
        mPresenter.attachView(this)
        goods_list.layoutManager = LinearLayoutManager(this)
        goods_list.adapter = mGoodsAdapter
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = mAdapter
        showPrice()
        // Position 2 is the coupon row built by showPrice; taps on the other rows do nothing. With
        // no usable coupon a toast shows instead of the chooser.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (position == 2) {
                if (mBean.available_coupon.isEmpty()) T.show(this, "暂无可用优惠券")
                else CouponsChooseActivity.start(this, ArrayList(mBean.available_coupon))
            }
        }
        // The chosen address comes back in onActivityResult with result code 999.
        address_layout.click { AddressListActivity.startForresult(this, true) }
        commit.click {
            val address = mPresenter.address
            when {
                address == null -> T.show(this, "请选择收货地址")
                // The ID dialog appears only when the goods need an ID number and the chosen
                // address holds none; in every other case the order goes out with an empty ID
                // number, which covers addresses that already carry cn_id.
                mBean.need_idcard == "1" && address.cn_id.isEmpty() -> mIDcardDialog.show(2)
                else -> createOrder("")
            }
        }
        mPresenter.getDefultAddress()
    }

    /** Rows: goods amount, freight, coupon (the arrow is shown on this row only), amount to pay. */
    private fun showPrice() {
        // Rebuilds both lists from mBean and mCouponId, so it runs again whenever either changes.
        mGoodsAdapter.setNewData(mBean.goods_list)
        mAdapter.setNewData(mutableListOf(
                OrderBean("¥${mBean.goods_price}", true),
                OrderBean("¥${mBean.freight}", true),
                OrderBean(if (mCouponId == "-1") "${mBean.available_coupon.size}张可用" else "-¥${mBean.coupon_save_money}", false),
                OrderBean(mBean.total_price, true)))
        total_price.text = "实付款: ¥${mBean.total_price}"
    }

    private fun createOrder(idCard: String) {
        // The loading dialog is closed in both callbacks below.
        LoadingDialogUtil.showLoadingDialog(this, "正在生成订单...")
        // The address is non-null here: createOrder is reached only past commit's null check,
        // including through the ID dialog.
        MMApi.createOrder(mBean, mPresenter.address!!.auto_id, mCouponId, idCard, "", "", intent.getStringExtra("activity_id"),
                object : RequestCallBack<CreateOrderSuccessBean>() {
                    override fun onSuccess(entity: CreateOrderSuccessBean?, message: String) {
                        LoadingDialogUtil.closeLoading()
                        // Sets the flag that makes the cart reload its contents.
                        SPUtils.getInstance().put("refresh_car", true)
                        // Status 2 for a gift bag, 1 otherwise; finish() then removes this screen,
                        // so going back does not return to an order already created.
                        OrderPayActivity.start(this@OrderConfirmActivity, entity!!, if (intent.getBooleanExtra("is_gift", false)) 2 else 1)
                        finish()
                    }

                    override fun onError(exception: Throwable) {
                        LoadingDialogUtil.closeLoading()
                        // handleThrowable toasts the server's message or a network-failure text
                        // and passes token errors to the token watcher, as HandleThrowableTest
                        // checks.
                        exception.handleThrowable(this@OrderConfirmActivity)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatch is by result code alone: 999 carries the picked address, 10086 the coupon id;
        // any other code, such as a cancelled pick, changes nothing.
        if (resultCode == 999) {
            mPresenter.address = data!!.getSerializableExtra("data") as AddressListBean
            showDefultAddress()
        } else if (resultCode == 10086) {
            val couponId = data!!.getStringExtra("coupon_id")
            LoadingDialogUtil.showLoadingDialog(this, "正在计算优惠...")
            // The server computes the coupon's saving: the same goods and counts are sent again
            // with the coupon id, and the PreOrderBean it answers replaces mBean.
            MMApi.createTempOrder(mBean.goods_list.map { TempOrderBean(it.auto_id, it.goods_number) }, object : RequestCallBack<PreOrderBean>() {
                override fun onSuccess(entity: PreOrderBean?, message: String) {
                    LoadingDialogUtil.closeLoading()
                    mBean = entity!!
                    // Set only on success, so a failed recalculation keeps the previous coupon and
                    // prices together.
                    mCouponId = couponId
                    showPrice()
                }

                override fun onError(exception: Throwable) {
                    LoadingDialogUtil.closeLoading()
                    exception.handleThrowable(this@OrderConfirmActivity)
                }
            }, couponId)
        }
    }

    override fun showDefultAddress() {
        mPresenter.address!!.run {
            // Name and phone, separated by two spaces; the next line joins province, city and
            // area, then adds the street after a space.
            address_name.text = "$consignee  $cellphone"
            address_text.text = "$province_name$city_name$areas_name $addr"
        }
    }

    override fun showAddressAdd() {
        // Only the name line changes; address_text keeps whatever it held.
        address_name.text = "添加收货地址"
    }

    // These view callbacks draw nothing on this screen.
    override fun showLoading() {}

    override fun showError() {}

    override fun <T> showContent(data: T) {}

    override fun showEmpty() {}

    override fun onDestroy() {
        // Detaches the presenter attached in initViews before the activity is destroyed.
        mPresenter.detachView()
        super.onDestroy()
    }
}
