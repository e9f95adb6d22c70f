package com.bririvan.eshop.core.bean

import java.io.Serializable

data class LogisticsCompanyBean(var id: String, var company_name: String, var logo: String) : Serializable
