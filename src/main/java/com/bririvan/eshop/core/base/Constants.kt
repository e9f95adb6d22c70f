package com.bririvan.eshop.core.base

import android.os.Environment

/**
 * Values are fixed when the object is first used. Setting the property later changes nothing.
 */
object Constants {
    /** The shop server; a setting (system property "eshop.base_url"), the replacement server on this machine by default. */
    val BASE_URL: String = System.getProperty("eshop.base_url", "http://127.0.0.1:8080/")

    /** Pictures the user saves to the gallery. */
    val ESHOP_PATH: String = Environment.getExternalStorageDirectory().absolutePath + "/eshop/"

    /** Pictures made for sharing. */
    val TEMP_PATH: String = ESHOP_PATH + "temp/"
}
