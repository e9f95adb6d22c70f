/*
 * Acts as the click callback for ShareDialog's channels. It shares the image file share.jpg from
 * Constants.TEMP_PATH through ShareSDK. Index 1 sends it to a WeChat chat and index 2 to WeChat
 * Moments, then the dialog is dismissed. Any other index does nothing and leaves the dialog open.
 * The position argument is not read.
 */
package com.bririvan.eshop.ui.activity

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.ui.widget.ShareDialog

class ShareChannelHandler(private val dialog: ShareDialog) : (Int, Int) -> Unit {

    override fun invoke(index: Int, position: Int) {
        when (index) {
            1 -> {
                val paramsToShare = Platform.ShareParams().apply {
                    // Both channels send the same file path, so share.jpg must already be written
                    // there before the dialog is used.
                    imagePath = Constants.TEMP_PATH + "share.jpg"
                    shareType = Platform.SHARE_IMAGE
                }
                ShareSDK.getPlatform(Wechat.NAME).share(paramsToShare)
                dialog.dismiss()
            }
            2 -> {
                val paramsToShare = Platform.ShareParams().apply {
                    imagePath = Constants.TEMP_PATH + "share.jpg"
                    shareType = Platform.SHARE_IMAGE
                }
                ShareSDK.getPlatform(WechatMoments.NAME).share(paramsToShare)
                dialog.dismiss()
            }
        }
    }

}
