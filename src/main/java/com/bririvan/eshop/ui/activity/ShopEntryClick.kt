/*
 * Handles the shop entry tap on the goods details screen with the same login and level gate as
 * adding to shop. When the gate passes, it shows the QR code dialog filled with the goods id, the
 * first album image, the name, and the market price and shoppe values of minPriceGoods.
 */
package com.bririvan.eshop.ui.activity

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T

internal class ShopEntryClick(private val activity: GoodsDetailsActivity) : (View) -> Unit {

    override fun invoke(it: View) {
        if (SPUtils.getInstance().getBoolean("user_login")) {
            // Only members above level 2 may open the shop QR code
            if (Integer.parseInt(activity.mUserEntity?.level ?: "1") > 2) {
                // The prices come from minPriceGoods, not from the child goods selected in the
                // chooser.
                activity.mQRcodeDialog.show(activity.mId, activity.mBean.album[0],
                        activity.mBean.goods_name, activity.mBean.minPriceGoods.market_price,
                        activity.mBean.minPriceGoods.shoppe)
            } else {
                MaterialDialog.Builder(activity).content("需要升级店员会员才能开启店铺功能")
                        .positiveText("去升级")
                        .onPositive { _, _ -> GiftBagActivity.start(activity) }
                        .negativeText("取消").show()
            }
        } else {
            T.show(activity, "请先登录", 2)
            NewLoginActivity.start(activity)
        }
    }
}
