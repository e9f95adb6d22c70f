/*
 * Binds each withdrawal record to a row showing the account, card number, amount and a relative
 * time. It also shows a status label whose text and background depend on now_status codes 1 to 5.
 */
package com.bririvan.eshop.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.CashDetailsBean
import com.bririvan.eshop.core.tools.TimeUtils

class CashDetailsAdapter : BaseQuickAdapter<CashDetailsBean, BaseViewHolder>(R.layout.item_getcash_deatils) {

    override fun convert(helper: BaseViewHolder, item: CashDetailsBean) {
        // create_time is in seconds and is scaled to milliseconds before the relative time text is
        // built, so 1000 becomes 1000000.
        helper.setText(R.id.bank_name, "账户:${item.bank_name}")
            .setText(R.id.card_num, "卡号:${item.card_number}")
            .setText(R.id.cash, "金额:${item.cash_out}")
            .setText(R.id.date, TimeUtils.getFriendlyTimeSpanByNow(item.create_time.toLong() * 1000))
        //状态
        when (item.now_status) {
            "1" -> {
                // A code other than 1 to 5 matches no branch, so the status text and background
                // are not set here.
                helper.setText(R.id.now_status, "审核中")
                helper.setBackgroundRes(R.id.now_status, R.drawable.cash_check_ing)
            }
            "2" -> {
                helper.setText(R.id.now_status, "审核通过")
                helper.setBackgroundRes(R.id.now_status, R.drawable.cash_check_success)
            }

            "3" -> {
                helper.setText(R.id.now_status, "审核失败")
                helper.setBackgroundRes(R.id.now_status, R.drawable.cash_check_fail)
            }

            "4" -> {
                helper.setText(R.id.now_status, "提现成功")
                // Codes 4 and 5 reuse the in-review background, like code 1.
                helper.setBackgroundRes(R.id.now_status, R.drawable.cash_check_ing)

            }
            "5" -> {
                helper.setText(R.id.now_status, "提现失败")
                helper.setBackgroundRes(R.id.now_status, R.drawable.cash_check_ing)

            }
        }

    }
}
