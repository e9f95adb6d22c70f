/*
 * Runs a withdrawal screen that shows the cached user's balance, lets the user pick a bank and
 * enter cardholder name, card number and amount, then submits them through MMApi.getCash. A bank
 * is picked by starting BankListActivity, and the chosen bank comes back through onActivityResult,
 * which fills bankId. The confirm handler checks each field in turn and shows the first failing
 * message before any request is sent. On success the screen returns result 999 to its caller and
 * closes.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.BankBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.loadImage
import com.bririvan.eshop.core.ui.TitleBar
import kotlinx.android.synthetic.main.activity_getcash.*

class GetCashActivity : BaseActivity() {
    // Read from the disk cache under "user_entity" only on first access, when initViews builds the
    // balance label.
    private val mEntity: LoginBean by lazy { CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean }

    // Stays empty until a bank is chosen, and confirm refuses to submit while it is empty.
    var bankId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_getcash
    }

    override fun initViews() {
        avilable_blance.text = "可用余额:${mEntity.user_info.balance}"

        question_item.text =
            "1. 请正确填写银行卡号、持卡人姓名，以免造成提现失败。\n2. 提现金额将于24小时内支付到您填写的银行卡上，请注意查收。\n" +
            "3. 提现后36个小时还未收到款项的，请与客服联系。\n4. 提现金额单笔不能超过10000元。"
        get_all.click {
            // Copies the text after the colon of the balance label, so "可用余额:120.5" puts "120.5"
            // into the amount field.
            edit.setText(avilable_blance.text.split(":")[1])
            edit.setSelection(edit.text.length)
        }
        choose_bank.click {
            BankListActivity.start(this)
        }
        titlebar.setOnRightClickListener(object : TitleBar.OnRightClickListener {
            override fun onClick(view: View?) {
                CashDeatilsActivity.start(this@GetCashActivity)
            }
        })
        confirm.click {
            if (edit_name.text.isEmpty()) {
                T.show(this, "持卡人姓名不能为空", 2)
            } else if (edit_card.text.isEmpty()) {
                T.show(this, "银行卡号不能为空", 2)
            } else if (bankId.isEmpty()){
                T.show(this, "请选择银行", 2)
            } else if (edit.text.toString().isEmpty()){
                T.show(this, "提现金额不能为空", 2)
            }
            else if (edit.text.toString().toFloatOrNull() == null) {
                T.show(this, "请输入正确的提现金额", 2)
            }
            else if (edit.text.toString().toFloat() > 10000) {
                T.show(this, "提现金额最高为 10000 元", 2)
            } else {
                MMApi.getCash(edit.text.toString(), bankId, edit_card.text.toString(), edit_name.text.toString(), object : RequestCallBack<String?>() {
                    override fun onSuccess(entity: String?, message: String) {
                        T.show(this@GetCashActivity, "提交成功", 1)
                        // The result is set before finish so the caller that used request code 998
                        // receives 999.
                        setResult(999)
                        finish()
                    }

                    override fun onError(exception: Throwable) {
                       exception.handleThrowable(this@GetCashActivity)
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 carries a bank, read as a BankBean from the "data" extra; its
        // auto_id becomes bankId.
        if (resultCode == 200) {
            val bankBean: BankBean = data?.getSerializableExtra("data") as BankBean
            label.text = bankBean.bank_name
            img.loadImage(bankBean.bank_url)
            img.visibility = View.VISIBLE
            bankId = bankBean.auto_id
        }
    }

    companion object {
        fun start(c: Activity) {
            c.startActivityForResult(Intent(c, GetCashActivity::class.java), 998)
        }
    }
}
