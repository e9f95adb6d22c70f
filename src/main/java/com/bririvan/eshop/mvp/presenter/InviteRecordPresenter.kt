/*
 * Fetches one page of invite records per call and routes the reply by how the call was made: a
 * full load, a pull-down refresh or a load-more. No callback is stored, so nothing is cancelled
 * when the view detaches.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.InviteRecordBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.InviteRecordContract

/**
 * Invite records (the inviter, level progress and the invited users) of one user id, page by page.
 */
class InviteRecordPresenter(private val c: Context) : BasePresenter<InviteRecordContract.InviteRecordView>(), InviteRecordContract.Presenter {

    /**
     * A first page goes whole to showContent; [withHead] marks a pull-down refresh (the refresh head
     * shown), whose rows go to refreshSuccess instead.
     */
    override fun getList(id: String, page: Int, needLoadingAnim: Boolean, withHead: Boolean) {
        MMApi.getInviteRecord(id, page, object : RequestCallBack<InviteRecordBean>() {
            override fun onStart() {
                // refresh passes false here, so the pull-down head is not covered by the
                // full-screen loader.
                if (needLoadingAnim) mRootView?.showLoading()
            }

            override fun onSuccess(entity: InviteRecordBean?, message: String) {
                when {
                    !withHead -> mRootView?.showContent(entity!!)
                    // Only refreshes check for an empty child_user list. A first load goes to
                    // showContent even with no invited users.
                    entity!!.child_user.isEmpty() -> mRootView?.showEmpty()
                    else -> mRootView?.refreshSuccess(entity.child_user)
                }
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                // Errors follow the same split as success: a refresh reports refreshError, and any
                // other load reports showError.
                if (withHead) mRootView?.refreshError() else mRootView?.showError()
            }
        })
    }

    /**
     * A refresh always restarts at page 1 and skips the full-screen loader.
     */
    override fun refresh(id: String) = getList(id, 1, false, true)

    override fun loadmore(id: String, page: Int) {
        MMApi.getInviteRecord(id, page, object : RequestCallBack<InviteRecordBean>() {
            override fun onSuccess(entity: InviteRecordBean?, message: String) {
                // An empty page ends paging. Otherwise its rows go to loadmoreComplete.
                if (entity!!.child_user.isEmpty()) mRootView?.loadmoreEnd() else mRootView?.loadmoreComplete(entity.child_user)
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                mRootView?.loadmoreFiled()
            }
        })
    }
}
