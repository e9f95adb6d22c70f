/*
 * Builds a five-tab order list screen in which each tab pages to its own OrderListFragment, and
 * opens on the tab index passed in the "page" extra (0 if it is absent). initViews creates the
 * fragments, attaches the inner adapter to the ViewPager, links the TabLayout to it and then
 * resizes the tab views. The adapter reads mFragmentList and titleList by the same position, so
 * the two lists must stay aligned.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.widget.LinearLayout
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.ui.fragment.OrderListFragment
import kotlinx.android.synthetic.main.activity_orderlist.*
import java.lang.reflect.Field

class OrderlistActivity : BaseActivity() {
    private val mFragmentList = mutableListOf<OrderListFragment>()
    /**
     * Titles are paired with fragments by position, so this list must keep five entries in the
     * same order as the fragments built in initViews.
     */
    private val titleList = mutableListOf("全部", "待付款", "待发货", "待收货", "售后")
    companion object {
        fun start(c:Context, page: Int) {
            c.startActivity(Intent(c, OrderlistActivity::class.java).putExtra("page", page))
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_orderlist

    override fun initViews() {
        val indexPage = intent.getIntExtra("page", 0)
        for(i in 0 until 5) {
            mFragmentList.add(OrderListFragment(i))
        }
        // With five pages, a limit of four keeps every fragment alive, so switching tabs does not
        // recreate them.
        viewpager.offscreenPageLimit = 4
        var adapter = OrderPageAdapter()
        viewpager.adapter = adapter
        tablayout.setupWithViewPager(viewpager)

        // This must run after setupWithViewPager, because that call creates the tab views that
        // setIndicator resizes.
        setIndicator(tablayout, 10, 10)
        // Passing false jumps to the requested tab without the slide animation.
        viewpager.setCurrentItem(indexPage, false)
    }

    /**
     * 通过反射调整指示器下划线长度
     * @param tabs 指示器对象
     * @param leftDip 左侧margin
     * @param rightDip 右侧margin
     */
    private fun setIndicator(tabs: TabLayout, leftDip: Int, rightDip: Int) {
        val c: Class<*> = tabs.javaClass
        var tabStrip: Field? = null
        try {
            // The strip is a private LinearLayout inside TabLayout that holds one child per tab,
            // so it can only be reached by reflection.
            tabStrip = c.getDeclaredField("slidingTabIndicator")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
        tabStrip!!.isAccessible = true
        var ll_tab: LinearLayout? = null
        try {
            ll_tab = tabStrip!!.get(tabs) as LinearLayout
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // Dips are converted with the system display metrics; for example, 10 dip at density 2.0
        // gives 20 px of margin.
        val left =
                (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip.toFloat(), Resources.getSystem().displayMetrics)).toInt()
        val right =
                (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip.toFloat(), Resources.getSystem().displayMetrics)).toInt()
        for (i in 0 until ll_tab!!.childCount) {
            val child = ll_tab.getChildAt(i)
            child.setPadding(0, 0, 0, 0)
            // Width 0 with weight 1 splits the strip evenly among the tabs, and the side margins
            // shrink each tab's bounds so the underline drawn under it is shorter.
            val params = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f
            )
            params.leftMargin = left
            params.rightMargin = right
            child.layoutParams = params
            child.invalidate()
        }
    }

    inner class OrderPageAdapter : FragmentPagerAdapter(supportFragmentManager) {
        /**
         * Returns the prebuilt fragment instead of creating a new one, so each tab keeps the same
         * fragment object.
         */
        override fun getItem(position: Int): Fragment = mFragmentList[position]
        override fun getCount(): Int = mFragmentList.size
        override fun getPageTitle(position: Int): CharSequence = titleList[position]
    }
}
