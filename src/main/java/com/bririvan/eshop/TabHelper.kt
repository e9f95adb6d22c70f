/*
 * Builds custom tab views and turns tab taps into page-1 list requests on the presenter.
 * tabSwitchHelper registers a listener that, on selection, asks for the list sorted by position +
 * 1. Reselecting the tab at position 3 flips isLiter between two sort values, and unselecting that
 * tab resets it. The chosen sort value also goes to the caller's callback. enableTabs reaches the
 * tab views through the layout's first child.
 */
package com.bririvan.eshop

import android.content.Context
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bririvan.eshop.mvp.presenter.NewSpecialPresenter

class TabHelper(private val c:Context, private val tablayout:TabLayout, private val mPresenter: NewSpecialPresenter) {
    /**
     * Shared by the reselect and unselect handlers, and false again once position 3 loses
     * selection.
     */
    private var isLiter = false

    /**
     * An icon of -1 means no icon, and the ImageView is hidden.
     */
    fun createCustomTab(text:String,icon:Int):View{
        val view = View.inflate(c, R.layout.custom_tab_layout,null)
        view.findViewById<TextView>(R.id.tv).text = text
        val iv = view.findViewById<ImageView>(R.id.iv)
        if (icon != -1){
            iv.setImageResource(icon)
            iv.visibility = View.VISIBLE
        }else {
            iv.visibility = View.GONE
        }
        return view
    }

    /**
     * Each call adds another listener, so calling it twice sends every request twice. Types "1" to
     * "3" pick the presenter method. Any other type searches on selection and sends no request on
     * reselect, though the callback still fires.
     */
    fun tabSwitchHelper(type:String,mId:String,callback: TabSelectedInterface) {
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
                if (p0?.position == 3) {
                    p0.customView?.findViewById<ImageView>(R.id.iv)?.setImageResource(
                            if (isLiter)
                                R.drawable.tab_arrow_fall
                            else
                                R.drawable.tab_arrow_liter
                    )

                    // Worked example at position 3: selecting it sorts by 4. Reselecting with
                    // isLiter false gives 3 + 2 = 5 and sets isLiter, and the next reselect gives
                    // 4, so reselects alternate 5, 4, 5.
                    val sort = if (isLiter) {
                        p0.position + 1
                    } else {
                        p0.position + 2
                    }

                    when (type) {
                        "1" -> mPresenter.getList(1, mId, noStatusLoading = false,isLoadMore = false, sort = sort.toString())
                        "2" -> mPresenter.getBrand(1,mId,noStatusLoading = false,isLoadMore = false,sort = sort.toString())
                        "3" -> mPresenter.getThridList(1,mId,noStatusLoading = false,isLoadMore = false,sort = sort.toString())
                    }
                    isLiter = !isLiter

                    // The callback gets the sort value, not the tab position.
                    callback.onSelectedTab(sort)
                }
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                if (p0?.position == 3) {
                    p0.customView?.findViewById<ImageView>(R.id.iv)?.setImageResource(R.drawable.tab_arrow_defult)
                    isLiter = false
                }
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                if (p0?.position == 3) {
                    p0.customView?.findViewById<ImageView>(R.id.iv)?.setImageResource(R.drawable.tab_arrow_fall)
                }

                when (type) {
                    "1" ->mPresenter.getList(1,mId,noStatusLoading = false,isLoadMore = false,sort = (p0!!.position+1).toString())
                    "2" -> mPresenter.getBrand(1,mId,noStatusLoading = false,isLoadMore = false,sort = (p0!!.position+1).toString())
                    "3" -> mPresenter.getThridList(1,mId,noStatusLoading = false,isLoadMore = false,sort = (p0!!.position+1).toString())
                    else -> mPresenter.getSearch(1,mId,noStatusLoading = false)
                }

                // For example, the tab at position 0 reports 1, the same value sent as sort.
                callback.onSelectedTab(p0!!.position + 1)

            }

        })
    }

    /**
     * Returns null when the layout has no children or when its first child is not a ViewGroup.
     */
    private fun getViewGroup() : ViewGroup?{
        var viewGroup:ViewGroup? = null
        if (tablayout.childCount > 0){
            val firstChild = tablayout.getChildAt(0)
            if (firstChild is ViewGroup){
                viewGroup = firstChild
            }
        }
        return viewGroup
    }

    fun enableTabs(enable:Boolean){
        val vGroup: ViewGroup = getViewGroup() ?: return
        for (i in 0..vGroup.childCount){
            vGroup.getChildAt(i)?.isEnabled = enable
        }
    }
}
