/*
 * Shows a bottom sheet where the user picks one child item of a flash-sale activity and a
 * quantity, then reports that choice. show() fills the header, the image and the list from the
 * given data, but only when the activity position changes. Tapping a list item moves the selection
 * and copies that item's name, price, stock and goods_id into the header and goodsId. The plus and
 * minus buttons keep buyNum between 1 and 100. Commit passes buyNum, goodsId and mPosition to
 * mCommitListener and then dismisses, so these three fields are the state shared by all handlers.
 */
package com.bririvan.eshop.ui.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.SeckillBean
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.ui.adapter.SeckillAttrAdapter

class SeckillAttrDialog(val c: Context) : BaseDialog(c) {

  private var goodsId:String =""
  private var buyNum:Int=1    // 购买数量
  /**
   * Starts at -1, so the first show() with any other position always runs the reset branch.
   */
  private var mPosition = -1  // 活动位置

  private val mAdapter by lazy { SeckillAttrAdapter() }

  init {
      window.setWindowAnimations(R.style.ActionSheetDialogAnimation)
      // The listener is optional; the dialog dismisses after a commit tap whether or not one is
      // set.
      findViewById<TextView>(R.id.commit).click {
          mCommitListener?.invoke(buyNum,goodsId,mPosition)
          dismiss()
      }
      findViewById<LinearLayout>(R.id.pluslayouy).visibility = View.GONE
      findViewById<TextView>(R.id.add).click {
          // At 100 the tap does nothing, so taps can only raise the count to 100 at most.
          if ( buyNum!! < 100 ) {
              buyNum ++
              findViewById<TextView>(R.id.count).text = buyNum.toString()
          }
      }
      findViewById<TextView>(R.id.min).click {
          if ( buyNum!! > 1) {
              buyNum--
              findViewById<TextView>(R.id.count).text = buyNum.toString()
          }
      }
      // Rows that wrap let the item chips flow onto as many lines as they need.
      val layoutManager = FlexboxLayoutManager(context).apply {
          flexDirection =  FlexDirection.ROW
          flexWrap = FlexWrap.WRAP
      }
      findViewById<RecyclerView>(R.id.recyclerview).layoutManager = layoutManager
      findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
      // Exactly one item ends up selected, because every other item's flag is cleared in the same
      // pass. Example: with three items, tapping position 2 gives false, false, true. buyNum is
      // kept when the item changes.
      mAdapter.setOnItemClickListener { adapter, view, position ->
          for ( (index, item) in mAdapter.data.withIndex()) {
              (mAdapter.data[index] as SeckillBean.ListBean.ChildGoodsListBean).selected = index == position
          }
          findViewById<TextView>(R.id.title).text = (mAdapter.data[position] as SeckillBean.ListBean.ChildGoodsListBean).goods_name
          findViewById<TextView>(R.id.price).text = "¥"+(mAdapter.data[position] as SeckillBean.ListBean.ChildGoodsListBean).spike_price
          goodsId = (mAdapter.data[position] as SeckillBean.ListBean.ChildGoodsListBean).goods_id
          findViewById<TextView>(R.id.sum).text ="库存:"+ (mAdapter.data[position] as SeckillBean.ListBean.ChildGoodsListBean).book_times
          // A full refresh is needed because the old selection's row must be redrawn as well as
          // the new one.
          mAdapter.notifyDataSetChanged()
      }
  }

  override fun getLayoutRes(): Int = R.layout.dialog_seckill

  /**
   * n receives buyNum. The listener runs before dismiss().
   */
  var mCommitListener: ((n: Int?, goodsId: String, mPosition:Int) -> Unit)? = null

  override fun getGravity(): Int {
      return Gravity.BOTTOM
  }

  fun show(position: Int,data:List<SeckillBean.ListBean.ChildGoodsListBean>,url: String ) {
      // Resets the selection, quantity and views only when a different activity is shown.
      // Reopening the same position keeps the earlier choice and count. data must not be empty,
      // because data[0] throws on an empty list. A choice left in data by an earlier show is cleared.
      if ( mPosition != position) {
          // The first item is the default choice, which matches the header that is filled from
          // data[0] below.
          data.forEachIndexed { index, item -> item.selected = index == 0 }
          findViewById<TextView>(R.id.title).text = data[0].goods_name
          mPosition = position
          findViewById<TextView>(R.id.sum).text ="库存:"+data[0].book_times
          findViewById<TextView>(R.id.price).text ="¥"+data[0].spike_price
          findViewById<ImageView>(R.id.img).loadImage(url)
          goodsId = data[0].goods_id
          buyNum = 1
          findViewById<TextView>(R.id.count).text = buyNum.toString()
          // Set after the flags are written, so the adapter draws with index 0 already selected.
          mAdapter.setNewData(data)
      }
      super.show()
  }

  override fun setWidth(): Int {
      return ViewGroup.LayoutParams.MATCH_PARENT
  }

  override fun setHeight(): Int {
      return context.resources.getDimensionPixelSize(R.dimen.y800)
  }

}
