/*
 * Address-list screen contract: the presenter pages the list and deletes or sets a default address
 * by id, and the view gets per-row results by position.
 */
package com.bririvan.eshop.mvp

interface AddressListContract {
    interface AddressListView : BaseView.BaseListView {
        fun deleteSuccess(position:Int)
        fun deleteFailed()
        fun setDefultSuccess(position:Int)
        fun setDefultFailed(position:Int)
    }

    interface Presenter : IPresenter<AddressListView> {
        fun getAddress(page: Int, isloadmore: Boolean)
        fun deleteAddress(id: String,position:Int)
        fun setDefultAddress(id: String,position:Int)
    }
}
