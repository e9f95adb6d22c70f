/*
 * An express company with its id, name and logo; Serializable.
 */
package com.bririvan.eshop.core.bean

import java.io.Serializable

data class LogisticsCompanyBean(val id: String, val company_name: String, val logo: String) : Serializable
