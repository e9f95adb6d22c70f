/*
 * Shows an invite sheet at the bottom of the screen. Tapping step2 copies a fixed text to the
 * clipboard, shows a confirmation and then tries to open WeChat's launcher screen by its explicit
 * package and activity name. If that app is missing, startActivity throws
 * ActivityNotFoundException, which is caught and reported. The copied text stays on the clipboard
 * either way.
 */
package com.bririvan.eshop.ui.widget

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.dialog_invite.*

class InviteDialog(val c: Context) : BaseDialog(c) {

    init {
        step2.click {
            val cmbManeger = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText(null, "示例商城公众号")
            cmbManeger.primaryClip = mClipData
            T.show(context, "复制成功", 1)
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                // NEW_TASK lets the launch work even when the context is not an Activity, and the
                // other app opens in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val cmp =
                    ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.component = cmp
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                T.show(context, "微信未安装,跳转失败", 3)
            }
        }
        close.click { dismiss() }
    }

    override fun getLayoutRes(): Int = R.layout.dialog_invite
    override fun getGravity(): Int = Gravity.BOTTOM
    override fun setWidth(): Int = ConstraintLayout.LayoutParams.MATCH_PARENT
}
