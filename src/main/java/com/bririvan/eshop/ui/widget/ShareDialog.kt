/*
 * Shows a bottom sheet with three share buttons and a close button. Each share button reports a
 * fixed code together with the last position given to show() through shareBtnClicked. The sheet
 * stays open after a share tap; only the close button dismisses it.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.ui.DrawableTextView

class ShareDialog(c: Context) : BaseDialog(c){

  private var mPosition: Int = 0  // 活动位置

  init {
      window.setWindowAnimations(R.style.ActionSheetDialogAnimation)
      findViewById<ImageView>(R.id.close).click {
          dismiss()
      }
      findViewById<DrawableTextView>(R.id.wechat).click {
          // The codes are 1 for wechat, 2 for moment and 3 for qq. A tap does nothing when no
          // callback is set.
          shareBtnClicked?.let { it(1,mPosition) }
      }
      findViewById<DrawableTextView>(R.id.moment).click {
          shareBtnClicked?.let { it(2,mPosition) }
      }
      findViewById<DrawableTextView>(R.id.qq).click {
          shareBtnClicked?.let { it(3,mPosition) }
      }
  }

  override fun getLayoutRes(): Int {
      return R.layout.popup_share
  }

  override fun getGravity(): Int {
      return Gravity.BOTTOM
  }

  override fun setWidth(): Int {
      return ViewGroup.LayoutParams.MATCH_PARENT
  }

  override fun setHeight(): Int {
      return context.resources.getDimensionPixelSize(R.dimen.y360)
  }

  var shareBtnClicked: ((Int,Int) -> Unit)? = null

  /**
   * mPosition is written right after super.show(). The click handlers read it only when tapped, so
   * they use the latest position.
   */
  fun show(position:Int) {
      super.show()
      mPosition = position
  }
}
