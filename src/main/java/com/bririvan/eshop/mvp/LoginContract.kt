/*
 * Contract for a combined login and register form: the view exposes the typed values as
 * properties, and the presenter methods take no arguments of their own.
 */
package com.bririvan.eshop.mvp

import com.bririvan.eshop.core.bean.LoginBean

interface LoginContract {
    interface LoginView : BaseView {
        val userName: String
        val userPsw: String
        val registerName: String
        val registerPsw: String
        val registerInvite:String
        val registerCode:String
        fun checkedFailed()
        fun registerSuccess(bean: LoginBean)
    }

    interface Presenter : IPresenter<LoginView> {
        fun checkUser()
        fun login()
        fun register()
    }
}
