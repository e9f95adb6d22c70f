/*
 * Opens a full-screen image viewer when a detail image in the goods details list is tapped. The
 * viewer starts at the tapped position and pages over the bean's app_detail images, using the
 * item's img view as its source view.
 */
package com.bririvan.eshop.ui.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.bririvan.eshop.R
import com.bririvan.eshop.core.tools.ImageLoader

internal class ImageItemClickListener(private val activity: GoodsDetailsActivity) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, viewTemp: View?, position: Int) {
        // The callback fetches the img view at index i from the same RecyclerView each time the
        // viewer pages, so the popup's source view follows the image being shown.
        XPopup.Builder(activity)
                .asImageViewer(activity.mAdapter.getViewByPosition(activity.findViewById<RecyclerView>(R.id.recyclerview), position, R.id.img) as ImageView,
                        position, activity.mBean.app_detail as ArrayList<Any>,
                        { popupView, i ->
                            popupView.updateSrcView(activity.mAdapter.getViewByPosition(activity.findViewById<RecyclerView>(R.id.recyclerview), i, R.id.img) as ImageView)
                        },
                        ImageLoader()
                )
                .show()
    }
}
