/*
 * Drives a phone-number change made of separate server calls: requesting a code for the current
 * phone, checking that code, requesting a code for the new phone, and submitting the new phone
 * with its code. The presenter keeps no state between calls, so their order depends only on when
 * the view calls each method, for example after showNewPhoneLayout once checkCode succeeds.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.ChangePhoneContract

class ChangePhonePresenter(val c: Context) : BasePresenter<ChangePhoneContract.ChangePhoneView>(), ChangePhoneContract.Presenter {
    override fun changePhone(phone: String, code: String) {
        MMApi.changePhone(phone,code,object :RequestCallBack<String>(){
            // These requests use the view's own loading and closeLoading methods rather than
            // LoadingDialogUtil.
            override fun onStart() {
                mRootView?.loading()
            }

            override fun onSuccess(entity: String?, message: String) {
                mRootView?.closeLoading()
                mRootView?.bindSuccess()
            }

            override fun onError(exception: Throwable) {
                mRootView?.closeLoading()
                exception.handleThrowable(c)
            }
        })
    }


    /**
     * There is no onStart override, so no loading indicator is shown, and the countdown starts
     * only after the server accepts the request, so a failed send starts no countdown.
     */
    override fun getCode() {
        MMApi.getChangePhoneCode(object :RequestCallBack<String>(){
            override fun onSuccess(entity: String?, message: String) {
               T.show(c,"验证码已发送")
               mRootView?.cutdown()
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
            }
        })
    }

    override fun getNewCode(phone: String) {
        MMApi.getChangePhoneNewCode(phone,object :RequestCallBack<String>(){
            override fun onSuccess(entity: String?, message: String) {
                mRootView?.countDownNew()
                T.show(c,"验证码已发送")
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
            }
        })
    }

    override fun checkCode(code: String) {
        MMApi.checkOldPhone(code,object :RequestCallBack<String>(){
            override fun onStart() {
                mRootView?.loading()
            }

            // Passing the check on the current phone's code is what reveals the layout for
            // entering the new phone.
            override fun onSuccess(entity: String?, message: String) {
                mRootView?.closeLoading()
                mRootView?.showNewPhoneLayout()
            }

            override fun onError(exception: Throwable) {
                mRootView?.closeLoading()
                exception.handleThrowable(c)
            }
        })
    }
}
