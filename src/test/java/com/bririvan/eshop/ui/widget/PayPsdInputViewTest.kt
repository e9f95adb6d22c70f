package com.bririvan.eshop.ui.widget

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayPsdInputViewTest {
    private val events = mutableListOf<String>()

    /** Set up as PayPswDialog does it: a listener and no password to compare against. */
    private fun input() = PayPsdInputView(Robolectric.buildActivity(Activity::class.java).setup().get(), null).apply {
        setComparePassword(object : PayPsdInputView.onPasswordListener {
            override fun onDifference(oldPsd: String?, newPsd: String?) { events += "different $oldPsd $newPsd" }
            override fun onEqual(psd: String?) { events += "equal $psd" }
            override fun inputFinished(inputPsd: String?) { events += "finished $inputPsd" }
        })
    }

    private fun PayPsdInputView.type(digits: String) = digits.forEach { append(it.toString()) }

    @Test
    fun sixthDigitReportsTheEntryOnce() {
        val view = input()
        view.type("12345")
        assertEquals(emptyList<String>(), events)
        view.type("67")
        assertEquals(listOf("finished 123456"), events)
        assertEquals("123456", view.text.toString())
    }

    @Test
    fun entryAfterCleanPsdIsReportedAsNewNotComparedWithTheFirst() {
        val view = input()
        view.type("123456")
        view.cleanPsd()
        view.type("654321")
        assertEquals(listOf("finished 123456", "finished 654321"), events)
    }
}
