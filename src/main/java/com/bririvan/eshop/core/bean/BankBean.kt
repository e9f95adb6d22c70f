package com.bririvan.eshop.core.bean

import java.io.Serializable

data class BankBean(var auto_id: String, var bank_name: String, var bank_url: String) : Serializable
