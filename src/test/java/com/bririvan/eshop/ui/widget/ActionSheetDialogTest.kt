package com.bririvan.eshop.ui.widget

import android.app.Activity
import android.widget.LinearLayout
import com.bririvan.eshop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActionSheetDialogTest {

    @Test
    fun itemClickHandsThatItemsIndexAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val picked = mutableListOf<String>()
        ActionSheetDialog(activity).builder()
            .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, ActionSheetDialog.OnSheetItemClickListener { picked += "男$it" })
            .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, ActionSheetDialog.OnSheetItemClickListener { picked += "女$it" })
            .setTitle("修改性别")
            .show()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<LinearLayout>(R.id.lLayout_content)!!.getChildAt(1).performClick()
        assertEquals(listOf("女1"), picked)
        assertFalse(dialog.isShowing)
    }
}
