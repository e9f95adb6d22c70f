/*
 * Contract for registration, which submits nickname, phone, code, password and invite code
 * together and returns a LoginBean on success.
 */
package com.bririvan.eshop.mvp

import com.bririvan.eshop.core.bean.LoginBean

interface RegisterContract {
    interface RegisterView : BaseView {
        fun registerSuccess(entity: LoginBean)
        fun registerFailed()
    }

    interface Presenter : IPresenter<RegisterView> {
        fun register(nickname: String, phone: String, code: String,psw: String,inviteCode: String)
    }
}
