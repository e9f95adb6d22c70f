/*
 * Contract for an address form: the view exposes its field values as properties, and the presenter
 * reports gaps through showNotComplete and saves an AddressListBean by update or insert.
 */
package com.bririvan.eshop.mvp

import com.bririvan.eshop.core.bean.AddressListBean

interface EditAddressContract {
    interface EditAddressView : BaseView {
        val name: String
        val cellphone: String
        val address: String
        val addressDetail: String
        fun getIsDefult(): Boolean
        fun showNotComplete(str: String)
        fun start()
    }

    interface Presenter : IPresenter<EditAddressView> {
        fun check()
        fun updateAddress(bean: AddressListBean)
        fun insertAddress(bean: AddressListBean)
    }
}
