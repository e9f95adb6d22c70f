/*
 * Handles a click on the goods share control by checking login and user level before sharing is
 * allowed. A logged-out user gets a message and is sent to NewLoginActivity. A logged-in user
 * below level 3 gets a dialog whose positive button opens GiftBagActivity. Any other user gets a
 * GoodsDetailsShareDialog popup built from the activity's mHander and the lowest-priced goods'
 * earn_money.
 */
package com.bririvan.eshop.ui.activity

import android.view.View

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.lxj.xpopup.XPopup
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.ui.widget.GoodsDetailsShareDialog

class ShareClickAction(private val activity: GoodsDetailsActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        if (SPUtils.getInstance().getBoolean("user_login")) {
            // The level is kept as a string, and a missing user or level counts as "1". So "2"
            // leads to the upgrade dialog, while "3" opens the share popup.
            if (Integer.parseInt(activity.mUserEntity?.level ?: "1") < 3) {
                MaterialDialog.Builder(activity)
                        .content("购买礼包 ，才能拥有店铺分享资格哦！")
                        .negativeText("取消")
                        .positiveText("去升级")
                        .onPositive { _: MaterialDialog, _: DialogAction -> GiftBagActivity.start(activity) }
                        .show()
            } else {
                // A touch outside the popup closes it.
                XPopup.Builder(activity).apply {
                    dismissOnTouchOutside(true)
                }.asCustom(GoodsDetailsShareDialog(activity, activity.mHander, activity.mBean.minPriceGoods.earn_money))
                        .show()
            }
        } else {
            T.show(activity, "请先登录", 2)
            NewLoginActivity.start(activity)
        }
    }
}
