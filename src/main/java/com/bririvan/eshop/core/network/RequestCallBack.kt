/*
 * Base callback with empty onStart and onFinish. cancelRequest forwards to the listener most
 * recently registered by MMRequestObserver, and does nothing if none was set.
 */
package com.bririvan.eshop.core.network

abstract class RequestCallBack<T> : IRequest<T> {


    override fun onStart() {

    }

    override fun onFinish() {

    }

    private var onRequestCancelListener: OnRequestCancelListener? = null

    fun setOnRequestCancelListener(onRequestCancelListener: OnRequestCancelListener) {
        this.onRequestCancelListener = onRequestCancelListener
    }


    fun cancelRequest() {
        if (onRequestCancelListener != null) {
            onRequestCancelListener!!.onCancel()
        }
    }

}
