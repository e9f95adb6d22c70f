package com.bririvan.eshop.core.bean

/** Back side of an ID card, as the OCR service answers. */
data class IDCardBackBean(val reason: String, val result: ResultBean) {
    /**
     * Both fields are nullable and must be checked before use.
     */
    data class ResultBean(val begin: String?, val department: String?)
}
