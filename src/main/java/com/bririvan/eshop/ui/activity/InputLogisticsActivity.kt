/*
 * Collects the carrier and tracking number for a refund return and submits them. The caller starts
 * this screen for a result and passes the refund id. Tapping layout1 opens LogisticsListActivity,
 * and the carrier it returns fills company and mId through onActivityResult. Commit checks that
 * both fields are set, sends refund id, trimmed tracking number and carrier id to
 * MMApi.setLogistics, and on success sets result 15 and finishes.
 */
package com.bririvan.eshop.ui.activity

import android.app.Activity
import android.content.Intent
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LogisticsCompanyBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import kotlinx.android.synthetic.main.activity_logistics.*

class InputLogisticsActivity : BaseActivity() {

    // Id of the chosen carrier; stays empty until onActivityResult fills it, and commit refuses to
    // submit while it is empty.
    var mId = ""
    var mRefundId = ""

    companion object {

        fun start(c: Activity,refund_id: String) {
            // Request code 14; the caller only receives result code 15, after a successful submit.
            c.startActivityForResult(Intent(c, InputLogisticsActivity::class.java).putExtra("id",refund_id), 14)
        }
    }

    override fun initViews() {
        mRefundId = intent.getStringExtra("id")
        layout1.click {
            LogisticsListActivity.start(this)
        }

        commit.click {
            if (mId.length == 0) {
                T.show(this, "请选择物流公司", 2)
                return@click
            }
            if (edit.text.toString().length == 0) {
                T.show(this, "请填写运单号", 2)
                return@click
            }

            // The loading dialog opened in onStart is closed on both the success and the error
            // path, so neither path leaves it showing.
            MMApi.setLogistics(mRefundId, edit.text.toString().trim(), mId, object : RequestCallBack<String>() {
                override fun onStart() {
                    LoadingDialogUtil.showLoadingDialog(this@InputLogisticsActivity)
                }

                override fun onSuccess(entity: String?, message: String) {
                    LoadingDialogUtil.closeLoading()
                    T.show(this@InputLogisticsActivity, message, 1)
                    // Result 15 tells the launching screen that the logistics info was saved.
                    setResult(15)
                    finish()
                }

                override fun onError(exception: Throwable) {
                    exception.handleThrowable(this@InputLogisticsActivity)
                    LoadingDialogUtil.closeLoading()
                }
            })

        }

    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No company was picked, e.g. the list was closed with back
        if (data == null) return
        // Any result with non-null data is read, whatever its request code; the "data" extra must
        // hold a LogisticsCompanyBean or the cast throws.
        val logisticsCompanyBean = data.getSerializableExtra("data") as LogisticsCompanyBean
        company.text = logisticsCompanyBean.company_name
        mId = logisticsCompanyBean.id
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_logistics
    }

}
