/*
 * Validates the login form held by the attached LoginView and submits login or registration
 * through MMApi. checkUser reads userName and then userPsw from the view, and calls login only
 * when both are non-empty. Otherwise it calls checkedFailed. login and register both show loading
 * on start and hand the first LoginBean of the reply to the view. On error they run
 * handleThrowable before showError.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.LoginContract

class LoginPresenter(private val c: Context) : BasePresenter<LoginContract.LoginView>(), LoginContract.Presenter {
    override fun checkUser() {
        // The !! means checkUser needs an attached view with non-null fields. Otherwise it throws
        // before any check runs.
        if (mRootView?.userName!!.isEmpty()) {
            mRootView?.checkedFailed()
        } else {
            if (mRootView?.userPsw!!.isEmpty())
                mRootView?.checkedFailed()
            else login()

        }
    }

    override fun login() {
        // login trims both fields before sending, but checkUser tested the untrimmed values.
        MMApi.login("Member","cellphoneLogin",mRootView?.userName.toString().trim(),mRootView?.userPsw.toString().trim(),object :RequestCallBack<List<LoginBean>>(){
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<LoginBean>?, message: String) {
                // Only the first element of the reply is used, so onSuccess expects a non-null,
                // non-empty list.
                mRootView?.showContent(entity!![0])
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                mRootView?.showError()
            }
        })
    }

    override fun register() {
        // All three register fields are read with !!, so each must be non-null before the request
        // is made.
        MMApi.register(mRootView?.registerName!!,mRootView?.registerCode!!,mRootView?.registerInvite!!,object :RequestCallBack<List<LoginBean>>(){
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<LoginBean>?, message: String) {
                mRootView?.registerSuccess(entity!![0])
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                mRootView?.showError()
            }
        })
    }
}
