/*
 * Contract for phone login by password or by code; the view gets a success and a failure callback
 * for login and for requesting a code.
 */
package com.bririvan.eshop.mvp

import com.bririvan.eshop.core.bean.LoginBean

interface NewLoginContract {
    interface NewLoginView : BaseView {
        fun hideAndShowPsw()
        fun loginSuccess(entity: LoginBean)
        fun loginFailed()
        fun getCodeSuccess()
        fun getCodeFailed()
    }

    interface Presenter : IPresenter<NewLoginView> {
        fun doLogin(phone: String, psw: String)
        fun doLoginWithCode(phone: String, code: String)
        fun getLoginCode(phone: String)
    }
}
