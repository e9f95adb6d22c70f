package com.bririvan.eshop.core.bean

/** The bank list's items are BankBean. */
typealias BankListBean = BankBean
