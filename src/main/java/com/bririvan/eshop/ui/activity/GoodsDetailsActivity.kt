/*
 * Shows one goods' details (banner, title, prices, detail images and cart badge) and handles the
 * actions to choose a size, share, add to the user's shop and open other screens. This activity is
 * GoodsDetailsPresenter's view. initViews attaches it and requests the details, and showContent
 * stores the reply in mBean. onResume re-reads the cached user and, when logged in, refreshes the
 * cart count. Actions that read mBean, such as the size dialog and DetailsHandler, need
 * showContent to have run first, because mBean is lateinit.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.GoodsDetailsBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.GlideImageLoader
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.toBitmap
import com.bririvan.eshop.mvp.GoodsDetailsContract
import com.bririvan.eshop.mvp.presenter.GoodsDetailsPresenter
import com.bririvan.eshop.ui.widget.ShareDialog
import com.bririvan.eshop.ui.widget.ShoppingCarAnim
import com.youth.banner.BannerConfig
import kotlinx.android.synthetic.main.activity_goodsdetails.*
import kotlin.concurrent.thread

class GoodsDetailsActivity : BaseActivity(), GoodsDetailsContract.GoodsDetailsView {

    val mPresenter: GoodsDetailsPresenter by lazy { GoodsDetailsPresenter(this) }
    /**
     * The goods id from the launching intent. It is used for the details, cart count, QR requests
     * and material screen.
     */
    lateinit var mId: String
    lateinit var mBean: GoodsDetailsBean
    var mUserEntity: LoginBean? = null
    val mAdapter by lazy(GoodsDetailsImgAdapterProvider)
    val mQRcodeDialog by lazy(QrcodeDialogFactory(this))
    private val mChooseNumDialog by lazy(ChooseNumDialogFactory(this))
    private val mShareDialog by lazy { ShareDialog(this).also { it.shareBtnClicked = ShareChannelHandler(it) } }
    val mHander = DetailsHandler(this)
    lateinit var mTitleView: View
    var mNewcomers_exclusive_limited: String = "0"
    /**
     * True once this goods is known to be in the cart, either from the cart query or after an add
     * succeeds.
     */
    var mIsAlreadyAdd2Car = false

    override fun getLayoutId(): Int {
        return R.layout.activity_goodsdetails
    }

    override fun initViews() {
        mId = intent.getStringExtra("id")
        mPresenter.attachView(this)
        mTitleView = View.inflate(this, R.layout.share_header, null)
        image_banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        image_banner.setIndicatorGravity(BannerConfig.RIGHT)
        image_banner.setImageLoader(GlideImageLoader())
        image_banner.setOnBannerListener(ImageBannerClickListener(this))
        // Assigning flags this way replaces every other paint flag, so antialiasing is turned back
        // on in the next line.
        old_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        old_price.paint.isAntiAlias = true
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.isNestedScrollingEnabled = false
        recyclerview.adapter = mAdapter
        mAdapter.setOnItemClickListener(ImageItemClickListener(this))
        back.click { finish() }
        stateview.setOnRetryClickListener { mPresenter.getData(mId) }
        // One handler serves the size, cart and buy buttons. Each opens the count dialog with the
        // child goods, the first album image, the user level (default "1") and the newcomers
        // limit.
        val choose: (View) -> Unit = {
            mChooseNumDialog.show(mBean.childGoodsList, mBean.album[0], mUserEntity?.level ?: "1", mNewcomers_exclusive_limited)
        }
        choose_size.click(choose)
        add_car.click(choose)
        buy_now.click(choose)
        share.click(ShareClickAction(this))
        share_layout.click { mShareDialog.show() }
        add_shop.click(AddToShopClick(this))
        shop.click(ShopEntryClick(this))
        material.click { MaterialActivity.start(this, mId) }
        mPresenter.getData(mId)
    }

    override fun onResume() {
        super.onResume()
        // Re-read on each resume so that a login made elsewhere takes effect here. The cart count
        // is fetched only when the login flag is set.
        mUserEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
        if (SPUtils.getInstance().getBoolean("user_login")) mPresenter.getShoppCarNum(mId)
    }

    fun changeMoney(position: Int) {
        // position indexes childGoodsList. A null user_price or shoppe is shown as "¥0".
        price.text = "¥" + (mBean.childGoodsList[position].user_price ?: "0")
        old_price.text = "¥" + (mBean.childGoodsList[position].shoppe ?: "0")
    }

    fun view2Bitmap2(view: View): Bitmap = view.toBitmap()

    override fun showLoading() {
        stateview.showLoading()
    }

    override fun <T> showContent(data: T) {
        mBean = data as GoodsDetailsBean
        image_banner.setImages(mBean.album)
        image_banner.start()
        goods_title.text = mBean.goods_name
        changeMoney(0)
        mAdapter.setNewData(mBean.app_detail)
        stateview.showContent()
        // Started only after mBean has been set, and runs on a separate thread.
        thread(block = CreatePicAction(this))
    }

    override fun showError() {
        stateview.showRetry()
    }

    override fun showEmpty() {
        stateview.showEmpty()
    }

    override fun addSuccess(message: String) {
        T.show(this, message, 1)
    }

    override fun addShopcarSuccess(number: String) {
        T.show(this, "加入到购物车成功", 1)
        SPUtils.getInstance().put("refresh_car", true)
        mIsAlreadyAdd2Car = true
        // number is the server's count after the add, shown as the badge.
        car_num.text = number
        car_num.visibility = View.VISIBLE
        // The fly-to-cart animation starts from the banner image now shown, and uses the cart
        // icon's drawable while that image has none.
        val img = image_banner.imageViews[image_banner.currentPosition] as ImageView
        ShoppingCarAnim.get().setAnim(img.drawable ?: car.drawable, this, car, img)
    }

    override fun showCarNum(num: String, hasThisGoods: Boolean) {
        mIsAlreadyAdd2Car = hasThisGoods
        car_num.text = num
        // The count is compared as the string "0", since the presenter builds it with toString. A
        // zero count hides the badge.
        car_num.visibility = if (num == "0") View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    // Share panel messages: 1 WeChat, 2 Moments, 3 QQ share a QR card of this goods; 4 opens the QR dialog.
    class DetailsHandler(val c: GoodsDetailsActivity) : Handler() {
        override fun handleMessage(msg: Message) {
            // what 4 needs only mBean, so it opens the dialog at once. Every other what fetches a
            // QR code with "2" and this id, and QrcodeCallback receives the channel number.
            if (msg.what == 4) c.mQRcodeDialog.show(c.mId, c.mBean.album[0], c.mBean.goods_name,
                    c.mBean.minPriceGoods.market_price, c.mBean.minPriceGoods.shoppe)
            else MMApi.getQrcode("2", c.mId, QrcodeCallback(this, msg.what))
        }
    }

    companion object {
        fun start(c: Context, goodsId: String) {
            c.startActivity(Intent(c, GoodsDetailsActivity::class.java).putExtra("id", goodsId))
        }
    }
}
