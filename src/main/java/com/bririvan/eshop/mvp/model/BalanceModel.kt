/*
 * Holds three text values, each showing "--" until a caller sets it.
 */
package com.bririvan.eshop.mvp.model

class BalanceModel constructor(
    var value1: String = "--",
    var value2: String = "--",
    var value3: String = "--"
)
