/*
 * Opens AboutUsActivity under Robolectric and checks the version text and the title bar label,
 * then clicks the bar's left view and expects the activity to be finishing.
 */
package com.bririvan.eshop.ui.activity

import android.widget.TextView
import com.bririvan.eshop.R
import com.bririvan.eshop.core.ui.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutUsActivityTest {

    @Test
    fun showsVersionAndItsBackButtonCloses() {
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("v1.0", activity.findViewById<TextView>(R.id.version).text.toString())
        val bar = activity.findViewById<TitleBar>(R.id.titlebar)
        assertEquals("关于我们", bar.findViewById<TextView>(R.id.titlebar_title).text.toString())
        // The TitleBar's left view acts as the back button, so one click must finish the screen.
        bar.findViewById<android.view.View>(R.id.titlebar_left).performClick()
        assertTrue(activity.isFinishing)
    }
}
