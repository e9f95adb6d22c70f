package com.bririvan.eshop.core.bean

/** Back side of an ID card, as the OCR service answers. */
data class IDCardBackBean(var reason: String, var result: ResultBean?) {
    data class ResultBean(var begin: String?, var department: String?)
}
