/*
 * Opens XPopup's full-screen image viewer when a banner image on GoodsDetailsActivity is tapped,
 * showing the product's album. It reads the banner's image views to animate from and back to. As
 * the viewer pages, it keeps the banner's current position and the viewer's source view in sync.
 */
package com.bririvan.eshop.ui.activity

import android.widget.ImageView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.ImageLoader
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

class ImageBannerClickListener(private val activity: GoodsDetailsActivity) : OnBannerListener {

    override fun OnBannerClick(position: Int) {
        XPopup.Builder(activity)
            .asImageViewer(
                activity.findViewById<Banner>(R.id.image_banner).imageViews[position + 1] as ImageView,
                position,
                activity.mBean.album as ArrayList<Any>,
                OnSrcViewUpdateListener { popupView, positionTmp ->
                    activity.findViewById<Banner>(R.id.image_banner).setCurrentPosition(positionTmp + 1)
                    // Points the viewer's closing animation at the view now shown, using the same
                    // +1 offset.
                    popupView.updateSrcView(activity.findViewById<Banner>(R.id.image_banner).imageViews[positionTmp + 1] as ImageView)
                },
                ImageLoader())
            .show()
    }

}
