/*
 * Builds the quantity and spec chooser for the goods details screen and wires its two callbacks
 * back into the activity. Picking a spec updates the size label, marks only the chosen child goods
 * as selected, and recalculates the price. Committing checks login, then either adds to the cart
 * through the presenter or creates a one-item temporary order and opens order confirmation. The
 * dialog is dismissed after every commit, whichever branch ran.
 */
package com.bririvan.eshop.ui.activity

import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.bean.TempOrderBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.ui.widget.ChooseNumDialog

internal class ChooseNumDialogFactory(private val activity: GoodsDetailsActivity) : () -> ChooseNumDialog {
    override fun invoke(): ChooseNumDialog {
        val dialog = ChooseNumDialog(activity)
        // Every child's flag is rewritten, so with three children and position 1 only index 1 ends
        // up true.
        dialog.mSelectedListener = { size, position ->
            activity.findViewById<TextView>(R.id.choose_size).text = size
            activity.mBean.childGoodsList.forEachIndexed { i, _ ->
                activity.mBean.childGoodsList[i].isSelected = i == position
            }
            activity.changeMoney(position)
        }
        dialog.mCommitListener = { num, id, isAdd ->
            if (SPUtils.getInstance().getBoolean("user_login")) {
                // A true isAdd takes the cart path; false means buy directly.
                if (isAdd) {
                    // Newcomer-exclusive goods may only be added to the cart once
                    if ((!activity.mNewcomers_exclusive_limited.equals("2") && !activity.mNewcomers_exclusive_limited.equals("1")) || !activity.mIsAlreadyAdd2Car) {
                        // The add is refused only when the limit flag is "1" or "2" and the goods
                        // were already added; any other flag value always adds.
                        activity.mPresenter.addShopCar(id, num.toString())
                    } else {
                        T.show(activity, "新人仅限购一件", 2)
                    }
                } else {
                    LoadingDialogUtil.showLoadingDialog(activity, "正在生成订单...")
                    // The temporary order holds just this id, with the chosen quantity passed as a
                    // string.
                    val list = mutableListOf<TempOrderBean>(TempOrderBean(id, num.toString()))
                    MMApi.createTempOrder(list, object : RequestCallBack<PreOrderBean>() {
                        override fun onSuccess(entity: PreOrderBean?, message: String) {
                            LoadingDialogUtil.closeLoading()
                            OrderConfirmActivity.start(activity, entity!!, "", false)
                        }

                        override fun onError(exception: Throwable) {
                            // The loading dialog is closed in both callbacks, so an error does not
                            // leave it showing.
                            LoadingDialogUtil.closeLoading()
                            handleThrowable(exception, activity, false)
                        }
                    })
                }
            } else {
                T.show(activity, "请先登录", 2)
                NewLoginActivity.start(activity)
            }
            dialog.dismiss()
        }
        return dialog
    }
}
