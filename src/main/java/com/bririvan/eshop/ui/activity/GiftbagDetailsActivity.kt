/*
 * Shows a gift bag's details. It reads two ids from the launching intent, asks the presenter to
 * load details for "id", and fills the banner, prices, shipping label and detail-image list when
 * the presenter calls showContent. showLoading, showError and showEmpty switch the shared state
 * view. Tapping a banner or list image opens a full-screen viewer that stays tied to the tapped
 * source view. onResume rebinds the buy button from the login flag and the cached user; buying
 * creates a temporary order for "id1" with quantity "1" and opens order confirmation.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.GoodsDetailsBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.bean.TempOrderBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.GlideImageLoader
import com.bririvan.eshop.core.tools.ImageLoader
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.mvp.GoodsDetailsContract
import com.bririvan.eshop.mvp.presenter.GoodsDetailsPresenter
import com.bririvan.eshop.ui.adapter.GoodsDetailsImgAdapter
import com.youth.banner.BannerConfig
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.activity_giftdetails.*

class GiftbagDetailsActivity : BaseActivity(), GoodsDetailsContract.GoodsDetailsView {

    // attachView is called in initViews before the first getData, so results can reach this view.
    private val mPresenter: GoodsDetailsPresenter by lazy { GoodsDetailsPresenter(this) }
    // Goods id used to fetch details, both on start and on retry.
    private lateinit var mId: String
    // Goods id sent with the temporary order when buying.
    private lateinit var mId1: String
    val mAdapter: GoodsDetailsImgAdapter by lazy {
        GoodsDetailsImgAdapter()
    }
    // Set in showContent. List taps read it, and the list only has items after showContent calls
    // setNewData.
    private lateinit var mBean: GoodsDetailsBean

    override fun initViews() {

        // The declared type is non-null, so both extras must be present; start() supplies both.
        mId1 = intent.getStringExtra("id1")
        mId = intent.getStringExtra("id")
        mPresenter.attachView(this)
        immersionBar.fitsSystemWindows(false).statusBarDarkFont(true, 0.2f).init()
        image_banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        image_banner.setIndicatorGravity(BannerConfig.RIGHT)
        image_banner.setImageLoader(GlideImageLoader())

        // Assigning flags replaces every existing paint flag, so anti-aliasing is turned back on
        // in the next line.
        old_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        old_price.paint.isAntiAlias = true

        recyclerview.layoutManager = LinearLayoutManager(this)
        // The list scrolls as part of the outer scroll view instead of on its own.
        recyclerview.isNestedScrollingEnabled = false
        recyclerview.adapter = mAdapter
        back.click {
            finish()
        }
        // The top bar turns opaque once the scroll passes four fifths of the banner height. For a
        // 500 px banner that is y > 400.
        scrollview.setOnScollChangedListener { view, x, y, oldX, oldY ->
            if (y > image_banner.height - image_banner.height/5) {
                btn_layout.setBackgroundColor(Color.WHITE)
            } else {
                btn_layout.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        // Retry loads the same id again.
        stateview.setOnRetryClickListener {
            mPresenter.getData(mId)
        }

        // The viewer opens from the tapped image over the whole app_detail list. onSrcViewUpdate
        // points it at the thumbnail for the page shown, so closing animates back to the right
        // view.
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                XPopup.Builder(this@GiftbagDetailsActivity)
                        .asImageViewer(mAdapter.getViewByPosition(recyclerview, position, R.id.img) as ImageView,
                                position, mBean.app_detail as ArrayList<Any>,
                                object : OnSrcViewUpdateListener {
                                    override fun onSrcViewUpdate(popupView: ImageViewerPopupView, position: Int) {
                                        popupView.updateSrcView(mAdapter.getViewByPosition(recyclerview, position, R.id.img) as ImageView)
                                    }
                                }, ImageLoader())
                        .show()
            }
        })

        mPresenter.getData(mId)
    }

    override fun showLoading() {
        stateview.showLoading()
    }

    override fun <T> showContent(data: T) {
        // The presenter must pass a GoodsDetailsBean here.
        mBean = (data) as GoodsDetailsBean
        image_banner.setImages(mBean!!.album)
        image_banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                // the banner's image views are offset by one from the album index
                XPopup.Builder(this@GiftbagDetailsActivity)
                        .asImageViewer(image_banner.imageViews[position + 1] as ImageView, position, mBean.album as ArrayList<Any>,
                                object : OnSrcViewUpdateListener {
                                    override fun onSrcViewUpdate(popupView: ImageViewerPopupView, position: Int) {
                                        popupView.updateSrcView(image_banner.imageViews[position + 1] as ImageView)
                                        // Moves the banner to the page last viewed. Album index 0
                                        // maps to imageViews[1].
                                        image_banner.currentPosition = position + 1
                                    }
                                }, ImageLoader())
                        .show()
            }
        })
        // Starts the banner only after setImages and the click listener are set.
        image_banner.start()
        // The first child goods entry supplies price, title and shipping type, so childGoodsList
        // must not be empty. A null price shows as "¥0".
        price.text = "¥" + (mBean.childGoodsList[0].user_price ?: "0")
        old_price.text = "¥" + (mBean.childGoodsList[0].shoppe ?: "0")
        goods_title.text = mBean.childGoodsList[0].goods_name ?: ""

        mail_type.text = mBean.childGoodsList[0].mail_type_name
        var drawable: Drawable? = null
        // Picks the label text and icon from a keyword in the shipping name. If neither keyword
        // matches, the label is hidden and the drawable stays null.
        if (mBean.childGoodsList[0].mail_type_name.contains("保税")){
            mail_label.text = "保税直邮3个工作日内保税仓发货,支付后预计5~7天送达"
            drawable = resources.getDrawable(R.drawable.icon_bondedare)
        }else if (mBean.childGoodsList[0].mail_type_name.contains("香港")){
            mail_label.text = "香港直邮3个工作日内香港发货,支付后预计5~7天送达"
            drawable = resources.getDrawable(R.drawable.icon_hk_small)
        }else{
            mail_label.visibility = View.GONE
        }
        // setCompoundDrawables draws nothing without bounds. A null drawable clears the left icon.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mail_label.setCompoundDrawables(drawable, null, null, null)
        mAdapter.setNewData(mBean.app_detail)
        stateview.showContent()

    }

    override fun showError() {
        stateview.showRetry()
    }

    // Runs on every resume, so the button is correct again after returning from login.
    override fun onResume() {
        super.onResume()
        if (SPUtils.getInstance().getBoolean("user_login")) {
            // The invite branch needs a cached user with level above 2 and giftrecord below 1. For
            // example, level "3" with giftrecord "0" shows the invite text; level "2" falls
            // through to buying.
            if (CacheDiskUtils.getInstance().getSerializable("user_entity") != null &&
                    (CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean).level.toInt() > 2 &&
                    (CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean).giftrecord.toInt() < 1) {
                buy_now.text = "邀请好友下载"
                buy_now.setOnClickListener {
                    InviteDownloadActivity.start(this)
                }
            } else {
                buy_now.text = "立即购买"
                buy_now.setOnClickListener {
                    val params = ArrayList<TempOrderBean>()
                    params.add(TempOrderBean(mId1, "1"))
                    // Both callbacks close the loading dialog before moving on or reporting the
                    // error.
                    MMApi.createTempOrder(params, object : RequestCallBack<PreOrderBean>() {
                        override fun onSuccess(entity: PreOrderBean?, message: String) {
                            LoadingDialogUtil.closeLoading()
                            // Assumes a non-null entity on success.
                            OrderConfirmActivity.start(this@GiftbagDetailsActivity, entity as PreOrderBean, "", true)
                        }

                        override fun onError(exception: Throwable) {
                            LoadingDialogUtil.closeLoading()
                            exception.handleThrowable(this@GiftbagDetailsActivity)
                        }
                    })
                }
            }
        } else {
            // Not logged in: the button opens login with request value 1, and the next onResume
            // rebinds it.
            buy_now.text = "立即购买"
            buy_now.setOnClickListener {
                NewLoginActivity.start(this@GiftbagDetailsActivity, 1)
            }
        }
    }

    override fun showEmpty() {
        stateview.showEmpty()
    }

    // Contract callback with no effect on this screen.
    override fun showCarNum(num: String, has: Boolean) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_giftdetails
    }

    // Contract callback with no effect on this screen.
    override fun addSuccess(message: String) {
    }

    // Contract callback with no effect on this screen.
    override fun addShopcarSuccess(number: String) {

    }

    companion object {
        /**
         * The first argument is stored as "id1" (the ordered goods) and the second as "id" (the
         * goods whose details load).
         */
        fun start(c: Context, goods_id1: String,goods_id: String) {
            c.startActivity(Intent(c, GiftbagDetailsActivity::class.java).putExtra("id", goods_id).putExtra("id1", goods_id1))
        }
    }
}
