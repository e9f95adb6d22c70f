package com.bririvan.eshop.core.bean

/** Front side of an ID card, as the OCR service answers. */
data class IDCardUpBean(val reason: String, val result: ResultBean) {
    /**
     * Name and ID number are both declared non-null.
     */
    data class ResultBean(val realname: String, val idcard: String)
}
