/*
 * Binds one special-offer item into an item_sepcial row, taking prices, article number, mail type
 * and attribute text from its minPriceGoods. The user read from the disk cache on each bind
 * decides whether the VIP price shows. The item's pictures fill a nested two-column grid through a
 * new MainGoodsAdapter, and tapping a picture opens PhotoPreviewActivity at that picture.
 */
package com.bririvan.eshop.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.HomeGoodsBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.ui.activity.PhotoPreviewActivity

class SpecialAdapter(private val context: Context) :
    BaseQuickAdapter<SpeciaBean.DataBean, BaseViewHolder>(R.layout.item_sepcial) {
    @SuppressLint("DefaultLocale")
    override fun convert(helper: BaseViewHolder, item: SpeciaBean.DataBean) {
        helper.setText(R.id.title, item.minPriceGoods.goods_name)
            .setText(R.id.price, "代购价:¥" + item.minPriceGoods.market_price)
            .setText(R.id.number, "货号:" + item.minPriceGoods.sn)
            .setText(R.id.pinned_user_price, "¥" + String.format("%.2f", (item.minPriceGoods?.user_price ?:"0").toFloat()))
            .setText(R.id.vip_price, "¥" + item.minPriceGoods.wholesale_price)
            .setText(R.id.type, item.minPriceGoods.mail_type_name)
        // Empty or null earn_money clears the view, so a recycled holder drops the previous
        // item's text.
        if (item.minPriceGoods?.earn_money?.isNotEmpty() == true)
            helper.setText(R.id.earn_money, "赚 ¥"+String.format("%.2f", (item.minPriceGoods?.earn_money ?:"0").toFloat()))
        else helper.setText(R.id.earn_money, "")
        // Assigning flags replaces every paint flag, anti-aliasing included, so the next line
        // turns anti-aliasing back on.
        helper.getView<TextView>(R.id.store_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        helper.getView<TextView>(R.id.store_price).paint.isAntiAlias = true
        if (item.minPriceGoods.shoppe != null) {
            helper.getView<TextView>(R.id.store_price).text = "专柜价:¥" + item.minPriceGoods.shoppe
        }
        // Joins each named attribute as its name, a colon and its first content, with semicolons
        // between. For example, 颜色 with [红] and 尺码 with no contents gives 颜色:红;尺码:.
        if (item.minPriceGoods.attr != null && item.minPriceGoods.attr.isNotEmpty()) {
            val buffer = StringBuffer()
            item.minPriceGoods.attr.forEachIndexed { index, bean ->
                if (bean.attr_name != null) {
                    buffer.append(bean.attr_name + ":")
                    if (bean.attr_content != null && bean.attr_content.isNotEmpty())
                        buffer.append(bean.attr_content[0].content)
                    if (index != item.minPriceGoods.attr.size - 1)
                        buffer.append(";")
                }
            }
            helper.setText(R.id.weight,buffer)
        }else{
            helper.setText(R.id.weight,"null")
        }
         // Reads the cached user on every bind; none is cached for a guest.
         val user = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
        helper.setGone(R.id.vip_price, user?.level != "3")
        loadImage(helper.getView<ImageView>(R.id.logo),item.pic[0])
        var recycle= helper.getView<RecyclerView>(R.id.recycle);
        recycle.layoutManager=GridLayoutManager(context,2)
        var adapter=  MainGoodsAdapter();
        recycle.adapter= adapter;
        adapter.setOnItemClickListener { adapter, view, position ->
            PhotoPreviewActivity.start(this.context,item.pic,position,ArrayList<String>())
        }

        // Wraps each picture URL in a goods bean with an empty price so MainGoodsAdapter can show
        // it as a grid cell. The list keeps the order of pic, so a tapped cell's position is also
        // its index in the list passed to the preview.
        var  arr=ArrayList<HomeGoodsBean.DataBean.GoodsListBean>();
        for(b in item.pic){
            var   goods= HomeGoodsBean.DataBean.GoodsListBean();
            goods.main_pic=b;
            goods.price=""
            arr.add(goods);
        }
        adapter.setNewData(arr);
        // Registers these views so that a click on any of them reaches the adapter's child click
        // listener instead of its item click listener.
        helper.addOnClickListener(R.id.buy)
            .addOnClickListener(R.id.forward)
            .addOnClickListener(R.id.collection)
            .addOnClickListener(R.id.share)
            .addOnClickListener(R.id.vip_price)
    }

}
