/*
 * Bottom popup that shows how much the user can earn by sharing, lets them pick a share target and
 * reports that choice to the caller's Handler. Each target button dismisses the popup first and
 * then, in the dismiss callback, passes a message whose what code names the target: 1 wechat, 2
 * moment, 3 qq, 4 qrcode. The earnings string is parsed as a float and printed with two decimals
 * in two places.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.ui.DrawableTextView

class GoodsDetailsShareDialog(
        private val c: Context,
        private val h: Handler,
        private val earn_money: String
) : BottomPopupView(c) {

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.cancel).click {
            this.dismiss()
        }

        // earn_money must parse as a float or this line throws; for example, "12.5" is shown as
        // 赚:¥12.50.
        findViewById<TextView>(R.id.earn).text =
                "赚:¥" + "%.2f".format(earn_money.toFloat())

        findViewById<TextView>(R.id.text).text =
                "只要你的好友通过你分享链接购买此商品，你就能赚到至少 " +
                        "%.2f".format(earn_money.toFloat()) +
                        " 元利润哦~"

        findViewById<ImageView>(R.id.close).click {
            this.dismiss()
        }

        findViewById<DrawableTextView>(R.id.wechat).click {
            dismissWith(Runnable {
                // handleMessage is called directly rather than sent, so it runs synchronously
                // inside the dismiss callback instead of being queued on the handler.
                h.handleMessage(Message.obtain(h, 1))
            })
        }

        findViewById<DrawableTextView>(R.id.moment).click {
            dismissWith(Runnable {
                h.handleMessage(Message.obtain(h, 2))
            })
        }

        findViewById<DrawableTextView>(R.id.qq).click {
            dismissWith(Runnable {
                h.handleMessage(Message.obtain(h, 3))
            })
        }

        findViewById<DrawableTextView>(R.id.qrcode).click {
            dismissWith(Runnable {
                h.handleMessage(Message.obtain(h, 4))
            })
        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_goodsdetail_share
    }

    override fun getMaxHeight(): Int {
        return XPopupUtils.getWindowHeight(c) * .3f.toInt()
    }

}
