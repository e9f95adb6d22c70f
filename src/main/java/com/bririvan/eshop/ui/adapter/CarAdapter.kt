/*
 * Binds each cart item to a row and turns the row's minus and plus buttons into server-side
 * quantity changes. Each change goes through MMApi first. Only its success callback updates the
 * item's goods_number, the count text and the countLow or countAdd listener, while errors go to
 * handleThrowable. Pressing minus at a count of 1 asks for confirmation, deletes the item on the
 * server, then fires itemRemoved and removes the row. Checkbox and goods_thumb taps are only
 * registered as child clicks, so the owning screen handles them.
 */
package com.bririvan.eshop.ui.adapter

import android.content.Context
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.ShopcarBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadImage

/**
 * The context builds the removal dialog and is passed to handleThrowable for errors.
 */
class CarAdapter(private val c: Context) : BaseQuickAdapter<ShopcarBean, BaseViewHolder>(R.layout.item_shopcar) {
    /**
     * 移除 item
     */
    var itemRemoved: ((pos: Int) -> Unit)? = null

    /**
     * Both listeners receive the row position and the new quantity, and they run only after the
     * server has accepted the change.
     */
    var countAdd: ((pos: Int, currentCount: Int) -> Unit)? = null
    var countLow: ((pos: Int, currentCount: Int) -> Unit)? = null
    override fun convert(helper: BaseViewHolder, item: ShopcarBean) {
        helper.setText(R.id.title, item.goods_name)
        helper.addOnClickListener(R.id.checkbox)
        helper.getView<CheckBox>(R.id.checkbox).isChecked = item.checked

        //处理 价格
        helper.setText(R.id.price, "¥" + String.format("%.2f", (item.user_price ?: "0").toFloat()))
        //加载图片
        loadImage(helper.getView<ImageView>(R.id.img), item.main_pic)
        //数量
        helper.setText(R.id.count, item.goods_number)

        // Specifications show the first attribute's name followed by all values joined with ';'.
        // For example, two attributes named color with values red and blue give "color:red;blue".
        val attr = item.attr
        if (attr != null) {
            if (attr.isNotEmpty()) {
                val sb = StringBuffer()
                attr.forEachIndexed { index, attrBean ->
                    sb.append(attrBean.value)
                    if (index != attr.size - 1) {
                        sb.append(";")
                    }
                }

                helper.setText(R.id.specifications, "${attr[0].attr_name}:${sb.toString()}")
            } else {
                // An empty attribute list and a null one both show the literal text "null".
                helper.setText(R.id.specifications, "null")
            }
        } else {
            helper.setText(R.id.specifications, "null")
        }

        click(helper.getView<TextView>(R.id.min)) {
            // The count is read again from the item at click time, so goods_number must parse as
            // an integer.
            var count = item.goods_number.toInt()
            // At a count of 1 or less the row is removed after confirmation instead of going to 0.
            if (count <= 1) {
                //删除了
                MaterialDialog.Builder(c)
                    .content("确定要移除吗?")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        //删除这项
                        MMApi.deleteShopcar(data[helper.layoutPosition].goods_id, object : RequestCallBack<String>() {
                            override fun onSuccess(entity: String?, message: String) {
                                // itemRemoved runs before remove, so the listener still sees the
                                // item at that position in data.
                                itemRemoved?.invoke(helper.layoutPosition)
                                remove(helper.layoutPosition)
                            }

                            override fun onError(exception: Throwable) {
                                handleThrowable(exception, c)
                            }
                        })
                    }
                    .show()
                return@click
            }
            // The server gets count - 1, but the local count only drops in onSuccess, so a failed
            // request leaves the item and the row unchanged.
            MMApi.updateShopNum(data[helper.layoutPosition].goods_id, count - 1, object : RequestCallBack<String>() {
                override fun onSuccess(entity: String?, message: String) {
                    count--
                    data[helper.adapterPosition].goods_number = count.toString()
                    countLow?.invoke(helper.adapterPosition, count)
                    helper.setText(R.id.count, count.toString())
                }

                override fun onError(exception: Throwable) {
                    handleThrowable(exception, c)
                }
            })
        }
        helper.addOnClickListener(R.id.goods_thumb)
        click(helper.getView<TextView>(R.id.add)) {
            var count = item.goods_number.toInt()
            // Plus is capped at 99: from 98 it requests 99, and at 99 a tap does nothing.
            if (count < 99) {
                MMApi.updateShopNum(data[helper.layoutPosition].goods_id, count + 1, object : RequestCallBack<String>() {
                    override fun onSuccess(entity: String?, message: String) {
                        count++
                        data[helper.layoutPosition].goods_number = count.toString()
                        countAdd?.invoke(helper.layoutPosition, count)
                        helper.setText(R.id.count, count.toString())
                    }

                    override fun onError(exception: Throwable) {
                        handleThrowable(exception, c)
                    }
                })
            }
        }
    }
}
