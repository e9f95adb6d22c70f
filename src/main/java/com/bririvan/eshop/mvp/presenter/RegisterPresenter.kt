/*
 * Submits a registration through MMApi and tells the view whether it produced a login record,
 * showing loading while the request runs.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.RegisterContract

class RegisterPresenter(val c: Context) : BasePresenter<RegisterContract.RegisterView>(), RegisterContract.Presenter {

    override fun register(nickname: String, phone: String, code: String, psw: String, inviteCode: String) {
        // registerPsw takes its arguments in a different order than register receives them: code,
        // password, nickname, phone, then invite code.
        MMApi.registerPsw(code, psw, nickname, phone, inviteCode, object : RequestCallBack<List<LoginBean>>() {
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<LoginBean>?, message: String) {
                // A null or empty body has no login record, so the view is told registration failed.
                val bean = entity?.firstOrNull()
                if (bean != null) mRootView?.registerSuccess(bean) else mRootView?.registerFailed()
            }

            override fun onError(exception: Throwable) {
                // Errors are passed to handleThrowable with the context before the view is told
                // registration failed.
                handleThrowable(exception, c)
                mRootView?.registerFailed()
            }
        })
    }
}
