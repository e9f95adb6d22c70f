/*
 * One bank: its id, name and URL; Serializable.
 */
package com.bririvan.eshop.core.bean

import java.io.Serializable

data class BankBean(val auto_id: String, val bank_name: String, val bank_url: String) : Serializable
