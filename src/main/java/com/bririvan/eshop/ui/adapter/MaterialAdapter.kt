/*
 * Binds each MaterialBean row: title and content text, then a two-column grid of the pictures
 * listed in the comma-separated pic_url. Tapping a picture opens a full-screen XPopup image
 * viewer. The viewer is kept in step with the grid through FindImgAdapter's positions.
 */
package com.bririvan.eshop.ui.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.MaterialBean
import com.bririvan.eshop.core.tools.ImageLoader

class MaterialAdapter(val c: Context) :
    BaseQuickAdapter<MaterialBean, BaseViewHolder>(R.layout.item_material) {
    override fun convert(helper: BaseViewHolder, item: MaterialBean) {

        helper.setText(R.id.title, item.article_name)
            .setText(R.id.content, item.article_content)
        // Kotlin's split keeps empty pieces, so "a.jpg,b.jpg" gives two cells while an empty
        // pic_url gives one cell with an empty URL.
        val list = item.pic_url.split(",")
        val recycler = helper.getView<RecyclerView>(R.id.recycler)
        // A fresh layout manager and FindImgAdapter are built on every bind, so a recycled row
        // never keeps the previous item's pictures or click handler.
        recycler.layoutManager = GridLayoutManager(c, 2)
        val adapter = FindImgAdapter(c)
        recycler.adapter = adapter
        adapter.setNewData(list)
        adapter.setOnItemClickListener { baseAdapter, view2, position
            ->
            val builder = XPopup.Builder(c)
            val imageView = adapter.getViewByPosition(recycler, position, R.id.img) as ImageView
            builder.asImageViewer(
                imageView,
                position, list as ArrayList<Any>, object : OnSrcViewUpdateListener {
                    // Called as the viewer pages to another image; it points the popup at the grid
                    // thumbnail for that position, so closing returns to the matching cell.
                    override fun onSrcViewUpdate(
                        popupView: ImageViewerPopupView,
                        position: Int
                    ) {
                        popupView.updateSrcView(
                            adapter.getViewByPosition(
                                recycler,
                                position,
                                R.id.img
                            ) as ImageView
                        )
                    }
                }, ImageLoader()
            )
                .show()
        }
        // Download and share taps are routed to this adapter's child-click listener and handled
        // outside.
        helper.addOnClickListener(R.id.img)
            .addOnClickListener(R.id.share)
    }
}
