/*
 * One cash-out record with its bank, card, amount and status.
 */
package com.bririvan.eshop.core.bean

data class CashDetailsBean(
        val bank_name: String,
        val card_number: String,
        val cash_out: String,
        val create_time: String,
        val now_status: String
)
