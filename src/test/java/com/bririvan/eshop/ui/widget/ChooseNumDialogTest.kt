package com.bririvan.eshop.ui.widget

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.GoodsDetailsBean.ChildGoodsListBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChooseNumDialogTest {

    @Test
    fun numberStaysBetweenOneAndTheStock() {
        val dialog = ChooseNumDialog(Robolectric.buildActivity(Activity::class.java).setup().get())
        val sku = ChildGoodsListBean().apply {
            auto_id = "1"; goods_name = "x"; user_price = "9"; total_store = "2"
            attr = listOf(ChildGoodsListBean.AttrBean().apply {
                attrname = "规格"; value = listOf(ChildGoodsListBean.AttrBean.ValueBean().apply { content = "s" })
            })
        }
        var committed = ""
        dialog.mCommitListener = { num, id, add -> committed = "$num $id $add" }
        dialog.show(listOf(sku), "", "1", "0")
        val count = dialog.findViewById<TextView>(R.id.count)
        dialog.findViewById<View>(R.id.min).performClick()
        assertEquals("1", count.text.toString())
        repeat(3) { dialog.findViewById<View>(R.id.add).performClick() }
        assertEquals("2", count.text.toString())
        assertEquals("商品数量不足", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.buy_layout).performClick()
        assertEquals("2 1 false", committed)
    }
}
