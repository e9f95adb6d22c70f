/*
 * Shows a full-screen, swipeable preview of photos. start packs a URL list, a starting index and
 * an optional description list into the intent. Lazy properties read them back when initViews
 * first uses them. A ViewPager holds one PhotoView per URL. A page-change listener keeps the
 * "n/total" counter and the description in step with the current page, and tapping any photo
 * closes the activity.
 */
package com.bririvan.eshop.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

import com.github.chrisbanes.photoview.PhotoView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.tools.loadPhoto
import kotlinx.android.synthetic.main.activity_photo_preview.*

class PhotoPreviewActivity : BaseActivity() {

    // The cast requires an ArrayList in the extra, which start guarantees. Being lazy, it is read
    // from the intent only once initViews runs.
    private val urlList: ArrayList<String> by lazy { intent.getSerializableExtra("urlList") as ArrayList<String> }
    // A missing extra falls back to an empty list, which turns off every description update below.
    private val descriptionList: ArrayList<String> by lazy { (intent.getSerializableExtra("descriptionList")
            ?: ArrayList<String>()) as ArrayList<String> }

    private val currentPosition by lazy { intent.getIntExtra("position", 0) }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_preview
    }

    override fun initViews() {
        immersionBar.fitsSystemWindows(false).statusBarDarkFont(false, 0.2f).init()
        viewPager.adapter = ViewPagerAdapter(urlList)
        viewPager.setCurrentItem(currentPosition, false)
        // Counter is one-based, so position 0 of five URLs shows "1/5".
        positionTv.text = "${currentPosition + 1}/${urlList.size}"
        // Descriptions share the URL indices, so a non-empty list needs at least as many entries
        // as urlList.
        if (descriptionList.isNotEmpty()) descriptionTv.text = descriptionList[currentPosition]
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                positionTv.text = "${position + 1}/${urlList.size}"
                if (descriptionList.isNotEmpty()) descriptionTv.text = descriptionList[position]
            }
        })
    }

    inner class ViewPagerAdapter(private val urlList: List<String>) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page's key object is the PhotoView itself, returned by instantiateItem, so an
            // equality check is enough.
            return view == `object`
        }

        override fun getCount(): Int {
            return urlList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = PhotoView(container.context)
            view.loadPhoto(urlList[position])
            // A tap anywhere on the photo ends the preview.
            view.setOnPhotoTapListener { _, _, _ ->
                finish()
            }
            container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Balances the addView in instantiateItem for pages the pager discards.
            container.removeView(`object` as View)
        }

    }

    companion object {
        /**
         * urlList is cast to ArrayList to be serialisable, so callers must pass an ArrayList at
         * runtime. A null descriptionList leaves the extra empty.
         */
        fun start(context: Context, urlList: List<String>, position: Int, descriptionList: ArrayList<String>? = null) {
            context.startActivity(Intent(context, PhotoPreviewActivity::class.java)
                    .putExtra("urlList", urlList as ArrayList<String>)
                    .putExtra("position", position)
                    .putExtra("descriptionList", descriptionList))
        }
    }
}
