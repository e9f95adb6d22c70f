/*
 * Shows a goods share card with the item image, name and prices, the cached user's avatar and
 * nickname, and a QR code fetched over the network. show stores the goods id, starts the fetch,
 * fills the views and then displays the dialog. The fetch callback switches between the loading
 * and error layouts and sets isResourceReady only once Glide delivers the bitmap. The share and
 * download buttons check that flag before passing content_layout and an action code to
 * mClcikListener.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.QRcodeBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadHead
import com.bririvan.eshop.core.tools.loadImageCenter
import kotlinx.android.synthetic.main.dialog_goods_qrcode.*

class GoodsQrcodeDialog(val c: Context) : BaseDialog(c) {

    private var mId: String = ""
    // Becomes true only in onResourceReady, and goes back to false when the image load fails or
    // the request errors.
    var isResourceReady = false
    // Replaced with a new callback on every getQrcode call, so only the latest request can be
    // cancelled.
    lateinit var mRequest: RequestCallBack<QRcodeBean>

    // Gets content_layout and an action code: 1 from wechat, 2 from moment, 3 from download. While
    // it is null, taps do nothing.
    var mClcikListener: ((View, Int) -> Unit)? = null

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_goods_qrcode
    }

    override fun setWidth(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.dp_270)
    }

    init {
        // Tapping the error layout retries the fetch with the stored mId, which is empty until
        // show runs.
        error_layout.click {
            getQrcode()
        }

        wechat.click {
            if (isResourceReady) {
                mClcikListener?.invoke(content_layout, 1)
            } else {
                T.show(c, "分享失败,二维码尚未加载成功", 3)
            }

        }

        moment.click {
            if (isResourceReady) {
                mClcikListener?.invoke(content_layout, 2)
            } else {
                T.show(c, "分享失败,二维码尚未加载成功", 3)
            }
        }

        download.click {
            if (isResourceReady) {
                mClcikListener?.invoke(content_layout, 3)
            } else {
                T.show(c, "下载失败,二维码尚未加载成功", 3)
            }

        }

    }

    fun show(id: String, url: String, goods_name: String, price: String, old_price: String) {
        this.mId = id
        // mId is set first because getQrcode reads it when it sends the request.
        getQrcode()
        market_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中划线
        // Assigning flags replaces every other paint flag, including anti-aliasing, so this line
        // turns anti-aliasing back on.
        market_price.paint.isAntiAlias = true
        good_img.loadImageCenter(url)
        val loginBean = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
        head.loadHead(loginBean.photo, false, "")
        shop_label.text = loginBean.nickname + "的店铺"
        title.text = goods_name
        // A price of "59" is shown as ¥59.
        good_price.text = "¥$price"
        market_price.text = "¥$old_price"
        super.show()
    }

    private fun getQrcode() {
        mRequest = object : RequestCallBack<QRcodeBean>() {
            override fun onStart() {
                loading_layout.visibility = View.VISIBLE
                error_layout.visibility = View.GONE
            }

            override fun onSuccess(entity: QRcodeBean?, message: String) {
                // Loads into a SimpleTarget rather than straight into the ImageView, so the
                // callbacks can also switch layouts and set the ready flag.
                Glide.with(context)
                        .asBitmap()
                        .load(entity!!.url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                loading_layout.visibility = View.GONE
                                error_layout.visibility = View.VISIBLE
                                isResourceReady = false
                            }

                            //当获取到图片时回调
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // The error layout needs no hiding here because onStart already
                                // hid it for this attempt.
                                qrcode.setImageBitmap(resource)
                                qrcode.visibility = View.VISIBLE
                                loading_layout.visibility = View.GONE
                                isResourceReady = true
                            }

                        })
            }

            override fun onError(exception: Throwable) {
                // The error layout stays visible and tappable, which starts the retry set up in
                // init.
                T.show(c, "获取二维码失败,点击重试", 3)
                error_layout.visibility = View.VISIBLE
                loading_layout.visibility = View.GONE
                isResourceReady = false
            }

        }
        MMApi.getQrcode("2", mId, mRequest)
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        // The check avoids touching mRequest before any fetch has created it.
        if (this::mRequest.isInitialized) {
            mRequest.cancelRequest()
        }
        super.setOnDismissListener(listener)
    }
}
