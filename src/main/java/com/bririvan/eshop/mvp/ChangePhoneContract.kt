/*
 * Contract for a two-step phone change: getCode and checkCode take no phone number, while
 * getNewCode and changePhone carry the new number.
 */
package com.bririvan.eshop.mvp

interface ChangePhoneContract {
    interface ChangePhoneView : BaseView {
        fun cutdown()
        fun countDownNew()
        fun showNewPhoneLayout()
        fun loading()
        fun closeLoading()
        fun bindSuccess()
    }

    interface Presenter : IPresenter<ChangePhoneView> {
        fun getCode()
        fun checkCode(code: String)
        fun getNewCode(phone: String)
        fun changePhone(phone: String,code: String)
    }
}
