/*
 * Exercises withdrawal from AccountManageActivity with the seed user logged in. withdrawForm opens
 * the cash screen and fills in bank, name and card; each test then types an amount and confirms.
 */
package com.bririvan.eshop.ui.activity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountManageActivityTest : LoggedInShop() {
    private fun withdrawForm() = open(AccountManageActivity::class.java).tap("get_cash").tap("choose_bank").tap("中国工商银行")
        .type("edit_name", "张三").type("edit_card", "6222020200112233445")

    @Test
    fun withdrawalLowersTheBalanceAndShowsInExpensesAndRecords() {
        val d = withdrawForm().type("edit", "100").tap("confirm")
        assertTrue(d.screen().contains("toast: 提交成功"))
        // A withdrawal of 100 from the seed balance leaves 900.00. It is listed under expenses,
        // not income, and shows as pending in the withdrawal records.
        assertEquals("900.00", d.text("money"))
        d.tap("支出")
        assertTrue(d.screen().contains("TextView #title \"提现\""))
        d.tap("收入")
        assertTrue(d.screen().contains("暂无数据"))
        val records = d.tap("get_cash").tap("提现明细").screen()
        assertTrue(records, records.contains("金额:100.00") && records.contains("审核中"))
    }

    @Test
    fun overTheLimitIsRefusedBeforeSendingAndOverTheBalanceByTheServer() {
        val d = withdrawForm().type("edit", "10001").tap("confirm")
        // 10001 is over the 10000 limit and is refused on the device. 5000 is within the limit but
        // over the balance, so the server refuses it and GetCashActivity stays up.
        assertTrue(d.screen().contains("toast: 提现金额最高为 10000 元"))
        d.type("edit", "5000").tap("confirm")
        val s = d.screen()
        assertTrue(s, s.contains("toast: 余额不足") && s.contains("GetCashActivity"))
    }

    @Test
    fun anAmountThatIsNoNumberIsRefusedBeforeSending() {
        val s = withdrawForm().type("edit", ".").tap("confirm").screen()
        assertTrue(s, s.contains("toast: 请输入正确的提现金额") && s.contains("GetCashActivity"))
    }
}
