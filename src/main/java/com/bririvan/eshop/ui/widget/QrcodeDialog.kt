/*
 * Shows a centered dialog with the logged-in user's avatar, shop name and a QR code fetched from
 * MMApi and loaded into an image with Glide. The user record comes from the disk cache under the
 * key user_entity. The fetch runs once when the dialog is built and again on each tap of the error
 * layout, and its callbacks switch between the loading, error and image views and set
 * isResourceReady. The share and download buttons forward content_layout to mClcikListener only
 * once that flag is true; otherwise they show a toast.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.QRcodeBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadHead
import kotlinx.android.synthetic.main.dialog_myqrcode.*

class QrcodeDialog(private val c: Context) : BaseDialog(c) {

    // Read on first use in init, and the cast expects the cached value to be a LoginBean.
    private val mEntity by lazy { CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean }
    // Receives the view to share or save and an action code: 1 from wechat, 2 from moment and 3
    // from download. While it is null, taps only go through the readiness check.
    var mClcikListener: ((View, Int) -> Unit)? = null
    // Becomes true only after Glide delivers the bitmap, and both failure callbacks set it back to
    // false.
    var isResourceReady = false

    init {
        head.loadHead(mEntity.photo, false, "")
        shop_name.text = "${mEntity.nickname}的店铺"
        getQrcode()
        // Tapping the error view reruns the whole request.
        error_layout.click {
            getQrcode()
        }
        wechat.click {
            if (isResourceReady)
                mClcikListener?.invoke(content_layout, 1)
            else
                T.show(c, "分享失败,二维码尚未加载成功", 3)
        }
        moment.click {
            if (isResourceReady)
                mClcikListener?.invoke(content_layout, 2)
            else
                T.show(c, "分享失败,二维码尚未加载成功", 3)
        }
        download.click {
            if (isResourceReady)
                mClcikListener?.invoke(content_layout, 3)
            else
                T.show(c, "下载失败,二维码尚未加载成功", 3)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_myqrcode
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun setWidth(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.dp_240)
    }

    private fun getQrcode() {
        MMApi.getQrcode("1", (CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean).user_id, object : RequestCallBack<QRcodeBean>() {
            // Shows the spinner and hides any earlier error before the request goes out.
            override fun onStart() {
                loading_layout.visibility = View.VISIBLE
                error_layout.visibility = View.GONE
            }

            override fun onSuccess(entity: QRcodeBean?, message: String) {
                Glide.with(context)
                        .asBitmap()
                        .load(entity!!.url)
                        .apply { CenterInside() }
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                qrcode.setImageBitmap(resource)
                                qrcode.visibility = View.VISIBLE
                                loading_layout.visibility = View.GONE
                                isResourceReady = true
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                loading_layout.visibility = View.GONE
                                error_layout.visibility = View.VISIBLE
                                isResourceReady = false
                            }
                        })
            }

            // On a network failure it shows a toast and the error view, which can be tapped to
            // retry.
            override fun onError(exception: Throwable) {
                T.show(c, "获取二维码失败,点击重试", 3)
                error_layout.visibility = View.VISIBLE
                loading_layout.visibility = View.GONE
                isResourceReady = false
            }
        })
    }
}
