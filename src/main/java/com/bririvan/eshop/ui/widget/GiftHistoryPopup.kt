/*
 * Centered XPopup that shows the signed-in user's level and the first entry of the upgrade order
 * list fetched through MMApi. All the work starts in show(). The cached LoginBean fills the level
 * label after a delay. The request fills the product fields on success or dismisses on error.
 * super.show() is called last.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.GiftHistoryBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.TimeUtils
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadImage

class GiftHistoryPopup(c: Context) : CenterPopupView(c) {
    var onClick: ((data: String) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_gifthistory
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close).click {
            dismiss()
        }
    }

    override fun show(): BasePopupView {
        val data = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
        // Handler() binds to the calling thread's looper, so the label is set on that thread 300
        // ms later, after super.show() has returned.
        Handler().postDelayed({
            // Only levels 3 and 4 get a label, and any other level clears the text.
            findViewById<TextView>(R.id.lv_label).text = when (data.level.toInt()) {
                3 -> "当前等级:店员会员"
                4 -> "当前等级:合伙人会员"
                else -> ""
            }
        }, 300)

        MMApi.getUserUpgradeOrderInfo(object : RequestCallBack<List<GiftHistoryBean>>() {
            override fun onSuccess(result: List<GiftHistoryBean>?, msg: String) {
                if (!result.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.good_name).text =
                        "商品名称:${result[0].goods_name}"
                    findViewById<TextView>(R.id.good_price).text =
                        "商品价格:${result[0].total_fee}"
                    // add_time is read as seconds and scaled to milliseconds, e.g. 1700000000
                    // becomes 1700000000000. When it is null, the date field keeps its layout
                    // text.
                    result[0].add_time?.let {
                        findViewById<TextView>(R.id.good_date).text =
                            "下单日期:${
                                TimeUtils.millis2StringSimple(
                                    it.toLong() * 1000
                                )
                            }"
                    }
                    findViewById<ImageView>(R.id.good_img).loadImage(result[0].main_pic)

                    // This handler is attached only after a non-empty result, and it passes the
                    // first entry's express_url.
                    findViewById<TextView>(R.id.btn).click {
                        onClick?.invoke(result[0].express_url)
                    }
                }
            }

            override fun onError(throwable: Throwable) {
                dismiss()
                handleThrowable(throwable, context)
            }
        })
        return super.show()
    }
}
