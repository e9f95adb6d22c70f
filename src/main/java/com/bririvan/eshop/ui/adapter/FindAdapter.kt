/*
 * Binds each discovery post, with its avatar, view count, title, relative time, expandable text,
 * an optional goods panel and a two-column grid of pictures that opens a zoomable viewer. The type
 * passed in picks the mode. Type 2 turns the download action into delete and reads create_time and
 * content, and any other type reads article_time and article_content. Taps on download, share,
 * comment and the goods panel are reported through the adapter's child click listener for the host
 * to act on.
 */
package com.bririvan.eshop.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.lxj.xpopup.XPopup
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.FindBean
import com.bririvan.eshop.core.tools.AdaptScreenUtils
import com.bririvan.eshop.core.tools.ImageLoader
import com.bririvan.eshop.core.tools.TimeUtils
import com.bririvan.eshop.core.tools.loadHead
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.core.ui.DrawableTextView

class FindAdapter(
    val c: Context, val type: Int
) : BaseQuickAdapter<FindBean, BaseViewHolder>(R.layout.item_find) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: FindBean) {
        helper.addOnClickListener(R.id.download).addOnClickListener(R.id.share).addOnClickListener(R.id.comment)

        run {
            //文章内容
            val contentTv = helper.getView<ExpandableTextView>(R.id.content)
            contentTv.bind(item)

            // The goods panel shows only when goods_id is non-empty. The price is parsed as a
            // float and shown with two decimals, so "12.5" becomes ¥12.50.
            if (item.goods_id != null && item.goods_id.isNotEmpty()) {
                helper.setGone(R.id.goods_info, true)
                loadImage(helper.getView(R.id.goods_img), item.goods_url)
                helper.setText(R.id.goods_name, item.goods_name)
                helper.setText(R.id.goods_price, "¥" + String.format("%.2f", item.price.toFloat()))
            } else {
                helper.setGone(R.id.goods_info, false)
            }

            helper.addOnClickListener(R.id.goods_info)

            if (type == 2) {
                //我的发现
                helper.getView<DrawableTextView>(R.id.download).setLeftView(
                    c, R.drawable.find_delete, AdaptScreenUtils.pt2Px(27F), AdaptScreenUtils.pt2Px(27F)
                )
                helper.getView<DrawableTextView>(R.id.download).setText("删除")
                // create_time is in seconds and is scaled to millis before the relative-time text
                // is built.
                helper.setText(R.id.time, TimeUtils.getFriendlyTimeSpanByNow(item.create_time.toLong() * 1000))
                contentTv.setContent(item.content)
            } else {
                helper.getView<DrawableTextView>(R.id.download).setLeftView(
                    c, R.drawable.found_btn_download, AdaptScreenUtils.pt2Px(27F), AdaptScreenUtils.pt2Px(27F)
                )
                helper.getView<DrawableTextView>(R.id.download).setText("下载")
                helper.setText(R.id.time, TimeUtils.getFriendlyTimeSpanByNow(item.article_time.toLong() * 1000))
                contentTv.setContent(item.article_content)
            }

            if (item.user_headimg.isNullOrEmpty()) {
                loadHead(helper.getView(R.id.head), R.drawable.ic_launcher, false)
            } else {
                loadHead(helper.getView(R.id.head), item.user_headimg, false, "")
            }

            // Falls back to lookcount and title when lookCount or article_name is null, so either
            // field name fills the row.
            helper.setText(R.id.look_count, item.lookCount ?: item.lookcount)
            helper.setText(R.id.title, item.article_name ?: item.title)

            val recycler = helper.getView<RecyclerView>(R.id.recycler)
            recycler.layoutManager = GridLayoutManager(c, 2)
            // A new grid adapter is made on every bind, so the click handler below captures this
            // row's recycler and picture list.
            val adapter = FindImgAdapter(c)
            // Opens the viewer at the tapped picture with the post's full list. The callback
            // points the viewer at the thumbnail matching each page the user swipes to.
            adapter.onItemClickListener = (BaseQuickAdapter.OnItemClickListener { _, _, position ->
                XPopup.Builder(c).asImageViewer(
                    adapter.getViewByPosition(recycler, position, R.id.img) as ImageView, position,
                    item.pic_url as ArrayList<Any>, { popupView, position ->
                        popupView.updateSrcView(adapter.getViewByPosition(recycler, position, R.id.img) as ImageView)
                    }, ImageLoader()
                ).show()
            })
            recycler.adapter = adapter
            // Recycled rows keep their decorations, so the 10pt space divider is added only once.
            // Without this check, the gaps would stack on every bind.
            if (recycler.itemDecorationCount == 0) {
                RecyclerViewDivider.with(c)
                    .size(AdaptScreenUtils.pt2Px(10F))
                    .asSpace()
                    .hideLastDivider()
                    .build()
                    .addTo(recycler)
            }
            adapter.setNewData(item.pic_url)
        }
    }
}
