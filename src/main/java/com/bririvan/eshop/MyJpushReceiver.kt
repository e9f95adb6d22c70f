package com.bririvan.eshop

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.bririvan.eshop.core.tools.ALog
import com.bririvan.eshop.core.tools.SPUtils

class MyJpushReceiver : JPushMessageReceiver(){

    override fun onAliasOperatorResult(p0: Context?, p1: JPushMessage?) {
        super.onAliasOperatorResult(p0, p1)
        // Any non-zero code (6002 is the timeout) is a failure; only 0 marks the alias as set. A null
        // message throws here.
        if (p1!!.errorCode != 0){
            ALog.e("超时 = ${p1.errorCode}")
            SPUtils.getInstance().put("alias",false)
        }else{
            SPUtils.getInstance().put("alias",true)
            ALog.e("未超时 = ${p1.errorCode}")
        }
    }
}
