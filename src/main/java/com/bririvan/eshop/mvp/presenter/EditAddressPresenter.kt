/*
 * Checks the address form held by the view and saves an edited or new address to the server. check
 * reads four fields from mRootView and either lets the view start or reports the first empty
 * field. updateAddress and insertAddress each pass the fields of an AddressListBean to MMApi, with
 * an empty string as the second-to-last argument. Each callback shows a loading dialog on start,
 * closes it on success or error, and forwards the returned string to showContent.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.EditAddressContract

class EditAddressPresenter(val c: Context) : BasePresenter<EditAddressContract.EditAddressView>(), EditAddressContract.Presenter {
    override fun check() {
        // The first empty field decides the message, checked in the order name, cellphone,
        // address, detail; with both name and address empty, only the name message is shown.
        val msg =
                if (mRootView?.name!!.isEmpty()) "姓名不能为空"
                else if (mRootView?.cellphone!!.isEmpty()) "电话不能为空"
                else if (mRootView?.address!!.isEmpty()) "请选择地址"
                else if (mRootView?.addressDetail!!.isEmpty()) "请填写详细地址"
                else ""
        // An empty msg means every field is filled, so the view may go on.
        if (msg.isEmpty()) mRootView?.start()
        else mRootView?.showNotComplete(msg)
    }

    override fun updateAddress(bean: AddressListBean) {
        // Unlike addAddress, this call also sends bean.auto_id, and it takes the address parts in
        // a different argument order.
        MMApi.updateOrdersAddress(bean.province,
                bean.city,
                bean.areas,
                bean.addr,
                bean.auto_id,
                bean.consignee,
                bean.cellphone,
                bean.is_default,
                bean.cn_id,
                bean.cn_id_front,
                bean.cn_id_bg,
                bean.cn_name,"",object : RequestCallBack<String>() {
            override fun onStart() {
                LoadingDialogUtil.showLoadingDialog(c, "正在保存...")
            }

            override fun onSuccess(entity: String?, msg: String) {
                LoadingDialogUtil.closeLoading()
                mRootView?.showContent(entity)
            }

            override fun onError(e: Throwable) {
                // Closing the dialog before handling the error keeps it from staying open after a
                // failed save.
                LoadingDialogUtil.closeLoading()
                e.handleThrowable(c)
            }
        })
    }

    override fun insertAddress(bean: AddressListBean) {
        MMApi.addAddress(bean.addr,bean.province
                ,bean.city,bean.areas,bean.consignee,bean.cellphone,bean.is_default
                ,bean.cn_id,bean.cn_id_front,bean.cn_id_bg,bean.cn_name,"",object :RequestCallBack<String>(){
            override fun onStart() {
                LoadingDialogUtil.showLoadingDialog(c, "正在保存...")
            }
            override fun onSuccess(entity: String?, msg: String) {
                mRootView?.showContent(entity)
                LoadingDialogUtil.closeLoading()
                // Unlike updateAddress, this also shows the server's msg as a toast.
                T.show(c, msg)
            }
            override fun onError(e: Throwable) {
                e.handleThrowable(c)
                LoadingDialogUtil.closeLoading()
            }

        })
    }
}
