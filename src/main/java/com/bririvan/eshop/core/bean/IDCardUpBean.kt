package com.bririvan.eshop.core.bean

/** Front side of an ID card, as the OCR service answers. */
data class IDCardUpBean(var reason: String, var result: ResultBean?) {
    data class ResultBean(var realname: String, var idcard: String)
}
