/*
 * Handles the add-to-shop tap on the goods details screen: a logged-in user above the level
 * threshold makes the presenter add the current goods id, a lower-level user gets an upgrade
 * prompt, and a logged-out user is sent to login.
 */
package com.bririvan.eshop.ui.activity

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T

internal class AddToShopClick(private val activity: GoodsDetailsActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        if (SPUtils.getInstance().getBoolean("user_login")) {
            // Only members above level 2 may add goods to their shop
            if (Integer.parseInt(activity.mUserEntity?.level ?: "1") > 2) {
                // A null user entity counts as level "1", which fails the check and leads to the
                // upgrade dialog.
                activity.mPresenter.add(activity.mId)
            } else {
                MaterialDialog.Builder(activity).content("需要升级店员会员才能添加商品到店铺")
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
