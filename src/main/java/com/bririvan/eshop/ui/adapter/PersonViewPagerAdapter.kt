/*
 * Builds a fixed three-page pager of balance summaries. Page 0 shows balance, commission total and
 * invite count. Pages 1 and 2 show weekly and monthly commission and invites, with the third row
 * hidden. Page position also indexes list, so list needs at least three entries. Money values are
 * formatted as "¥ " plus two decimals when they parse as floats; otherwise the raw string is
 * shown.
 */
package com.bririvan.eshop.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.mvp.model.BalanceModel

@SuppressLint("SetTextI18n")
class PersonViewPagerAdapter(private val c: Context, private val list: ArrayList<BalanceModel>) : PagerAdapter() {

    /**
     * The object returned from instantiateItem is the page view itself, so identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is inflated without a parent and attached to the container below.
        val v = View.inflate(c, R.layout.item_person, null)
        when (position) {
            0 -> {
                v.findViewById<TextView>(R.id.label_1).text = "个人余额"
                v.findViewById<TextView>(R.id.label_2).text = "佣金总额"
                v.findViewById<TextView>(R.id.label_3).text = "邀请成功(人)"
                // A value that doesn't parse makes toFloat throw, and the catch shows the raw
                // text. For example, "12.3" shows as "¥ 12.30" and "abc" shows as "abc". If only
                // value2 fails, the catch also rewrites value_1 back to the raw value1.
                try {
                    v.findViewById<TextView>(R.id.value_1).text = "¥ " + (String.format("%.2f", (list[position].value1 ?: "0").toFloat()))

                    v.findViewById<TextView>(R.id.value_2).text = "¥ " + (String.format("%.2f", (list[position].value2 ?: "0").toFloat()))
                }catch (e:Exception){
                    v.findViewById<TextView>(R.id.value_1).text = list[position].value1
                    v.findViewById<TextView>(R.id.value_2).text = list[position].value2
                }
                v.findViewById<TextView>(R.id.value_3).text = list[position].value3
            }
            1 -> {
                v.findViewById<TextView>(R.id.label_1).text = "本周佣金"
                v.findViewById<TextView>(R.id.label_2).text = "本周邀请"
                // Pages 1 and 2 show only two figures, so the third row is removed from the
                // layout.
                v.findViewById<View>(R.id.layout3).visibility = View.GONE

                try {
                    v.findViewById<TextView>(R.id.value_1).text = "¥ " + (String.format("%.2f", (list[position].value1 ?: "0").toFloat()))
                }catch (e:Exception){
                    v.findViewById<TextView>(R.id.value_1).text = list[position].value1
                }
                v.findViewById<TextView>(R.id.value_2).text = list[position].value2
            }
            2 -> {
                v.findViewById<TextView>(R.id.label_1).text = "本月佣金"
                v.findViewById<TextView>(R.id.label_2).text = "本月邀请"
                v.findViewById<View>(R.id.layout3).visibility = View.GONE

                try {
                    // Page 2 puts value1 as money and value2 as plain text, like page 1.
                    v.findViewById<TextView>(R.id.value_1).text = "¥ " + (String.format("%.2f", (list[position].value1 ?: "0").toFloat()))
                }catch (e:Exception){
                    v.findViewById<TextView>(R.id.value_1).text = list[position].value1
                }
                v.findViewById<TextView>(R.id.value_2).text = list[position].value2
            }
        }
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // This removes the view that instantiateItem added for the page.
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        // The count is fixed at three, whatever the size of list.
        return 3
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so changed list values show
        // up.
        return PagerAdapter.POSITION_NONE
    }
}
