package com.bririvan.eshop.ui.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.ALog

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // This logs in with the phone number and code of the settings (System properties
        // "eshop.main_cellphone" and "eshop.main_cellphone_code", none built in) every time the
        // screen is created, and it keeps only a log line on success.
        MMApi.login("Member", "cellphoneLogin", System.getProperty("eshop.main_cellphone", ""), System.getProperty("eshop.main_cellphone_code", ""), object : RequestCallBack<List<LoginBean>>() {
            override fun onSuccess(entity: List<LoginBean>?, message: String) {
                ALog.d("success")
            }

            override fun onError(exception: Throwable) {
                handleThrowable(exception, this@MainActivity)
            }

        })

    }
}
