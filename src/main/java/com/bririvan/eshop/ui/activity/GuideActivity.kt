/*
 * Runs a first-launch guide: three full-screen images in a ViewPager, with a row of dot indicators
 * and one highlighted dot that slides with the swipe. initViews builds one ImageView and one dot
 * per drawable. It hands the ImageViews to GuidePageAdapter and wires page listeners that move the
 * highlight and swap the dots for a start button on the last page. The highlight's step size,
 * mSpace, is measured once after the first layout and read on every scroll. Tapping the start
 * button records a flag in SPUtils and closes the activity.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.tools.AdaptScreenUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, GuideActivity::class.java))
        }
    }

    // Drives the page count, the dot count and the indices of mView, so the three lists stay the
    // same length.
    private val mImgList: List<Int> by lazy { mutableListOf(R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3) }

    // Pages built in initViews and reused by GuidePageAdapter, one ImageView per entry of mImgList
    // in the same order.
    private val mView: MutableList<ImageView> = ArrayList()

    // Pixel distance between the left edges of two neighbouring dots; it stays 0 until the global
    // layout listener below measures it.
    private var mSpace: Int = 0

    override fun getLayoutId(): Int = R.layout.activity_guide

    override fun initViews() {
        // Each drawable yields a page and a matching dot, so dot i lines up with page i.
        for ((index, item) in mImgList.withIndex()) {
            val img = ImageView(this)
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            img.layoutParams = params
            img.setImageResource(item)

            mView.add(img)

            val point = View(this)
            point.setBackgroundResource(R.drawable.guide_point_normal)
            val pointParams = LinearLayout.LayoutParams(AdaptScreenUtils.pt2Px(12f),
                AdaptScreenUtils.pt2Px(12f))
            // Only dots after the first get the 20pt left gap, so the row has no leading space and
            // mSpace equals dot width plus gap.
            if (index != 0) {
                pointParams.leftMargin = AdaptScreenUtils.pt2Px(20f)
            }
            guide_point_container.addView(point, pointParams)
        }

        SPUtils.getInstance().put("notify_enable", true)
        viewPager.adapter = GuidePageAdapter()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val params = guide_selected_point.layoutParams as RelativeLayout.LayoutParams
                // Offset is the page index plus the fraction swiped, times the dot spacing,
                // rounded by adding 0.5. With mSpace 60, position 1 and offset 0.5, that is 60 +
                // 30 + 0.5, so leftMargin is 90.
                params.leftMargin = (mSpace * position + mSpace * positionOffset + 0.5f).toInt()
                guide_selected_point.layoutParams = params
            }

            override fun onPageSelected(position: Int) {
                // Index 2 is the last of the three images, so the dots are hidden and the start
                // button appears only there.
                if (position == 2) {
                    val animation = ScaleAnimation(
                        0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                    animation.repeatMode = Animation.REVERSE
                    animation.duration = 300

                    point_layout.visibility = View.GONE
                    guide_btn.visibility = View.VISIBLE
                    guide_btn.animation = animation
                } else {
                    point_layout.visibility = View.VISIBLE
                    guide_btn.visibility = View.GONE
                }
            }

        })

        guide_point_container.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Measured after layout because child left positions are 0 before it. It reads
                    // children 0 and 1, so it needs at least two dots. The listener removes itself
                    // so the measurement runs once.
                    mSpace = guide_point_container.getChildAt(1).left - guide_point_container.getChildAt(0).left
                    guide_point_container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

            })

        /**
         * 开始按钮
         */
        guide_btn.click {
            SPUtils.getInstance().put("is_first", true)
            finish()
        }
    }

    inner class GuidePageAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return mImgList.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Adds and returns the same prebuilt view each time, so isViewFromObject can match by
         * identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mView[position])
            return mView[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

}
