/*
 * Builds the goods QR code dialog and handles its action buttons. Each click first renders the
 * view the dialog passes to a bitmap and saves it as a JPEG named after the goods id under
 * Constants.ESHOP_PATH. It then shares that file to WeChat or WeChat Moments, or asks the media
 * scanner to index it, and finally dismisses the dialog.
 */
package com.bririvan.eshop.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.tools.ImageUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.ui.widget.GoodsQrcodeDialog
import java.io.File

internal class QrcodeDialogFactory(private val activity: GoodsDetailsActivity) : () -> GoodsQrcodeDialog {
    override fun invoke(): GoodsQrcodeDialog {
        val dialog = GoodsQrcodeDialog(activity)
        // The file is written before the switch, so all three actions read the same freshly saved
        // image; a type outside 1 to 3 still saves the file but does nothing more.
        dialog.mClcikListener = { view, type ->
            ImageUtils.save(activity.view2Bitmap2(view), Constants.ESHOP_PATH + activity.mId + ".jpg", Bitmap.CompressFormat.JPEG)
            // 1: WeChat friend, 2: WeChat moments, 3: save to gallery
            when (type) {
                1 -> {
                    val sp = Platform.ShareParams()
                    sp.shareType = Platform.SHARE_IMAGE
                    sp.setImagePath(Constants.ESHOP_PATH + activity.mId + ".jpg")
                    val plat = ShareSDK.getPlatform(Wechat.NAME)
                    plat.share(sp)
                }
                2 -> {
                    val sp = Platform.ShareParams()
                    sp.setImagePath(Constants.ESHOP_PATH + activity.mId + ".jpg")
                    val plat = ShareSDK.getPlatform(WechatMoments.NAME)
                    plat.share(sp)
                }
                3 -> {
                    // The scan broadcast lets the gallery list the saved file in place.
                    activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(File(Constants.ESHOP_PATH + activity.mId + ".jpg"))))
                    T.show(activity, "成功保存到相册", 1)
                }
            }
            dialog.dismiss()
        }
        return dialog
    }
}
