/*
 * Adapts one RxJava response stream to a RequestCallBack. Subscribing fires onStart. A status of
 * exactly "200" reaches onSuccess, and any other status becomes a MsgException error. onComplete
 * still follows that error, so onFinish runs once on either path.
 */
package com.bririvan.eshop.core.network

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MMRequestObserver<E>(requestCallBack: RequestCallBack<in E>) : Observer<ResponseBean<E>>,
    OnRequestCancelListener {
    private val requestCallBack: RequestCallBack<in E> = requestCallBack
    private var disposable: Disposable? = null

    init {
        requestCallBack.setOnRequestCancelListener(this)
    }

    override fun onSubscribe(d: Disposable) {
        requestCallBack.onStart()
        disposable = d
    }

    override fun onNext(response: ResponseBean<E>) {
        when (response.status) {
            "200" -> requestCallBack.onSuccess(response.data, response.message)
            else -> requestCallBack.onError(MsgException(response.status, response.message))
        }
    }

    override fun onComplete() {
        requestCallBack.onFinish()
    }

    override fun onError(e: Throwable) {
        requestCallBack.onError(e)
        requestCallBack.onFinish()
    }

    /**
     * Reached through the callback's cancelRequest. Before onSubscribe the disposable is still
     * null, so nothing is cancelled.
     */
    override fun onCancel() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
