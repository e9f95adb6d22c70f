package com.bririvan.eshop.core.tools

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RegexUtilsTest {

    /** A banner link opens a web page only when it is a URL; "4_12" (goods 12) is not one. */
    @Test
    fun bannerLinkIsUrlOnlyWithScheme() {
        assertTrue(RegexUtils.isURL("https://shop.example/ad/7.html"))
        // This value has no scheme, so it has to stay a goods link.
        assertFalse(RegexUtils.isURL("4_12"))
    }
}
