/*
 * Drives phone login: password login, code login and requesting a login code, all through MMApi,
 * with results sent to the attached NewLoginView. Both login paths use callbacks built by
 * loginCallBack. They therefore show loading, deliver the first LoginBean and report failure the
 * same way.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.NewLoginContract

class NewLoginPresenter(val c:Context) : BasePresenter<NewLoginContract.NewLoginView>(), NewLoginContract.Presenter {
    override fun doLogin(phone: String, psw: String) {
        MMApi.loginPsw(phone,psw,loginCallBack())
    }

    /**
     * Code login uses the same "Member"/"cellphoneLogin" endpoint as LoginPresenter.login, passing
     * the code where that presenter passes the password.
     */
    override fun doLoginWithCode(phone: String, code: String) {
        MMApi.login("Member", "cellphoneLogin", phone, code, loginCallBack())
    }

    /**
     * Each call builds a new callback. Its view calls read mRootView when the response arrives,
     * not when the request starts.
     */
    private fun loginCallBack() = object :RequestCallBack<List<LoginBean>>(){
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<LoginBean>?, message: String) {
                mRootView?.loginSuccess(entity!![0])
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                mRootView?.loginFailed()
            }
        }

    /**
     * The returned string is ignored, so any success counts. With no start hook, no loading state
     * is shown while the code is requested.
     */
    override fun getLoginCode(phone: String) {
        MMApi.getLoginCode(phone, object : RequestCallBack<String>() {
            override fun onSuccess(entity: String?, message: String) {
                mRootView?.getCodeSuccess()
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                mRootView?.getCodeFailed()
            }
        })
    }
}
