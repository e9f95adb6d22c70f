package com.bririvan.eshop.ui.activity

import android.graphics.Bitmap
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.Constants
import com.bririvan.eshop.core.tools.ImageUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.toBitmap

class CreatePicAction(private val activity: GoodsDetailsActivity) : () -> Unit {
    override fun invoke() {
        val album = activity.mBean.album
        // Only the first four album images are used; with fewer than four, the picture is made
        // after the last one.
        album.forEachIndexed { index, url ->
            if (index <= 3) {
                // Blocking get() means invoke must run off the main thread; each image is half the
                // screen width wide with a 1.3 height ratio, e.g. 1080 px gives 540 × 702.
                val bitmap = try {
                    Glide.with(activity)
                        .asBitmap()
                        .load(url)
                        .submit(activity.windowManager.defaultDisplay.width / 2, (activity.windowManager.defaultDisplay.width / 2 * 1.3).toInt())
                        .get()
                } catch (e: Exception) {
                    // A picture that cannot be fetched leaves the share picture unmade and its
                    // button disabled, and does not crash this thread.
                    return
                }
                when (index) {
                    // These views are set from the calling thread, not the UI thread.
                    0 -> activity.mTitleView.findViewById<ImageView>(R.id.img1).setImageBitmap(bitmap)
                    1 -> activity.mTitleView.findViewById<ImageView>(R.id.img2).setImageBitmap(bitmap)
                    2 -> activity.mTitleView.findViewById<ImageView>(R.id.img3).setImageBitmap(bitmap)
                    3 -> activity.mTitleView.findViewById<ImageView>(R.id.img4).setImageBitmap(bitmap)
                }
                // After the fourth image, or the last of fewer, render the title view to the share picture
                if (index == minOf(3, album.size - 1)) {
                    activity.mTitleView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    activity.mTitleView.layout(0, 0, activity.mTitleView.measuredWidth, activity.mTitleView.measuredHeight)
                    ImageUtils.save(activity.mTitleView.toBitmap(), Constants.TEMP_PATH + "share.jpg", Bitmap.CompressFormat.JPEG, true)
                    // The share button stays disabled until share.jpg exists, so sharing cannot
                    // start before the picture is saved.
                    activity.runOnUiThread {
                        LoadingDialogUtil.closeLoading()
                        activity.findViewById<ConstraintLayout>(R.id.share_layout).isEnabled = true
                    }
                }
            }
        }
    }
}
