/*
 * Builds a goods poster after the QR code request succeeds and passes it to the social platform
 * picked by type. onStart shows a loading dialog. onSuccess inflates the poster layout, then on a
 * new thread blocks on Glide for the first album image and the QR image. It posts the rest to the
 * UI thread, which fills the layout from handler.c's mBean and mUserEntity, renders it to a bitmap
 * and shares it. The success, failure and error paths each close the loading dialog.
 */
package com.bririvan.eshop.ui.activity

import android.graphics.Bitmap
import android.os.Looper
import android.text.TextPaint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.bean.QRcodeBean
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.ImageUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.loadHead
import com.bririvan.eshop.core.tools.loadImageCenter
import com.bririvan.eshop.core.tools.toBitmap

import kotlin.concurrent.thread

class QrcodeCallback(private val handler: GoodsDetailsActivity.DetailsHandler, private val type: Int) : RequestCallBack<QRcodeBean>() {

    override fun onStart() {
        LoadingDialogUtil.showLoadingDialog(handler.c, "正在生成二维码...")
    }

    override fun onSuccess(entity: QRcodeBean?, message: String) {
        val layout = View.inflate(handler.c, R.layout.dialog_goods_qrcode, null)
        // submit().get() blocks until each bitmap is ready, so both loads run on this new thread
        // and not on the thread that delivered the callback.
        thread {
            try {
                val bm = Glide.with(handler.c)
                        .asBitmap()
                        .load(handler.c.mBean.album[0])
                        .apply(RequestOptions().centerInside())
                        .submit().get()
                // The QR image comes from the URL in the response and is cropped to a circle; it
                // is fetched only after the album image has finished loading.
                val qrcode = Glide.with(handler.c)
                        .asBitmap()
                        .load(entity!!.url)
                        .apply(RequestOptions().circleCrop())
                        .submit().get()
                // All view changes, the render and the share run in this posted block; the poster
                // view is never attached to a window.
                handler.c.runOnUiThread {
                    layout.findViewById<LinearLayout>(R.id.control_layout).visibility = View.GONE
                    // Assigning flags replaces the paint's previous flags with strike-through
                    // alone, so anti-aliasing is set again on the next line.
                    layout.findViewById<TextView>(R.id.market_price).paint.flags = TextPaint.STRIKE_THRU_TEXT_FLAG
                    layout.findViewById<TextView>(R.id.market_price).paint.isAntiAlias = true

                    layout.findViewById<ImageView>(R.id.good_img).loadImageCenter(handler.c.mBean.album[0])
                    layout.findViewById<ImageView>(R.id.head).loadHead(handler.c.mUserEntity?.photo, false,"")
                    layout.findViewById<TextView>(R.id.shop_label).text = "${handler.c.mUserEntity?.nickname}的店铺"
                    layout.findViewById<TextView>(R.id.title).text = handler.c.mBean.goods_name
                    layout.findViewById<TextView>(R.id.good_price).text = "¥${handler.c.mBean.minPriceGoods.market_price}"
                    layout.findViewById<TextView>(R.id.market_price).text = "¥${handler.c.mBean.minPriceGoods.shoppe}"
                    layout.findViewById<ImageView>(R.id.good_img).setImageBitmap(bm)
                    layout.findViewById<ImageView>(R.id.qr_img).setImageBitmap(qrcode)

                    // Lay out the detached view so it can be rendered to a bitmap
                    layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
                    // The bitmap takes the measured size, so the poster's dimensions follow its
                    // content rather than the screen.
                    val bitmap = layout.toBitmap()
                    // Type 1 shares to a WeChat chat, 2 to WeChat Moments and 3 to QQ; any other
                    // value shares nothing but still closes the loading dialog.
                    when (type) {
                        1 -> {
                            val wechat_share = Platform.ShareParams().apply {
                                setImageData(bitmap)
                                shareType = Platform.SHARE_IMAGE
                            }
                            ShareSDK.getPlatform(Wechat.NAME).share(wechat_share)
                        }
                        2 -> {
                            val wechat_moment_share = Platform.ShareParams().apply {
                                setImageData(bitmap)
                                shareType = Platform.SHARE_IMAGE
                            }
                            ShareSDK.getPlatform(WechatMoments.NAME).share(wechat_moment_share)
                        }
                        3 -> {
                            val qq_share = Platform.ShareParams()
                            // QQ is given a file path instead of bitmap data, so the poster is
                            // first written as a JPEG under a fixed name, replacing the file from
                            // any earlier QQ share.
                            ImageUtils.save(bitmap, Constants.TEMP_PATH + "QQ_share.jpg", Bitmap.CompressFormat.JPEG, true)
                            qq_share.apply {
                                imagePath = Constants.TEMP_PATH + "QQ_share.jpg"
                                shareType = Platform.SHARE_IMAGE
                            }
                            ShareSDK.getPlatform(QQ.NAME).share(qq_share)
                        }
                    }
                    // The loading dialog closes only after the share call has returned.
                    LoadingDialogUtil.closeLoading()
                }
            } catch (e: Exception) {
                // This catch sees only failures that happen before the UI block is posted, such as
                // a failed image load or a null entity; the posted block runs later on the UI
                // thread, outside this try.
                LoadingDialogUtil.closeLoading()
                // The toast is shown from this worker thread, which needs a looper
                Looper.prepare()
                T.show(handler.c, "图片生成失败", 3)
                Looper.loop()
            }

        }
    }


    /**
     * The request itself failed, so the retry message goes to T.show and no poster is built.
     */
    override fun onError(exception: Throwable) {
        T.show(handler.c, "获取二维码失败,点击重试", 3)
        LoadingDialogUtil.closeLoading()
    }
}
