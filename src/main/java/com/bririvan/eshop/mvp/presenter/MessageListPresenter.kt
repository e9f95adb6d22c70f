/*
 * Fetches pages of messages of one type through MMApi and routes each result to the attached
 * MessageListView. getList, loadMore and refresh call the same endpoint. getList and loadMore use
 * the caller's page, while refresh always asks for page 1. Each method treats a null or empty list
 * as its own empty case: showEmpty, loadmoreEnd or refreshError. Only getList signals loading on
 * start.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context
import com.bririvan.eshop.core.bean.MessageDetailsBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.MessageListContract

class MessageListPresenter(val c: Context) : BasePresenter<MessageListContract.MessageListView>(), MessageListContract.Presenter {
    override fun getList(type: String, page: Int) {
        MMApi.getMessageByMessageType(type, page, object : RequestCallBack<List<MessageDetailsBean>?>() {
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<MessageDetailsBean>?, message: String) {
                // isNullOrEmpty lets the compiler treat entity as non-null in the else branch, so
                // showContents gets the list without !!.
                if (entity.isNullOrEmpty())
                    mRootView?.showEmpty()
                else {
                    mRootView?.showContents(entity)
                }
            }

            override fun onError(exception: Throwable) {
                mRootView?.showError()
                exception.handleThrowable(c)
            }

        })
    }

    /**
     * There is no start hook here, so fetching another page does not switch the whole view to
     * loading.
     */
    override fun loadMore(type: String, page: Int) {
        MMApi.getMessageByMessageType(type, page, object : RequestCallBack<List<MessageDetailsBean>?>() {
            override fun onSuccess(entity: List<MessageDetailsBean>?, message: String) {
                if (entity.isNullOrEmpty())
                    mRootView?.loadmoreEnd()
                else{
                    mRootView?.loadmoreComplete(entity)
                }
            }

            override fun onError(exception: Throwable) {
                mRootView?.loadmoreFiled()
                exception.handleThrowable(c)
            }

        })
    }

    override fun refresh(type: String) {
        MMApi.getMessageByMessageType(type, 1, object : RequestCallBack<List<MessageDetailsBean>?>() {
            override fun onSuccess(entity: List<MessageDetailsBean>?, message: String) {
                // During refresh, an empty first page is reported as refreshError, the same as a
                // network failure, rather than as showEmpty.
                if (entity.isNullOrEmpty())
                    mRootView?.refreshError()
                else{
                    mRootView?.refreshSuccess(entity)
                }
            }

            override fun onError(exception: Throwable) {
                mRootView?.refreshError()
                exception.handleThrowable(c)
            }

        })
    }
}
