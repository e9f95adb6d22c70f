/*
 * Loads the paged feedback list through MMApi.queryFeedBack and sends each outcome to a view state
 * that depends on which call made the request. request drives the first load with loading,
 * content, empty and error states. refresh reloads page 1 and reports through refreshSuccess or
 * refreshError. loadMore appends a further page. All three read an empty list as "no data", and
 * each passes failures to handleThrowable with the constructor's Context.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.FeedBackListBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.FeedBackListContract

class FeedBackListPresenter(val c:Context):BasePresenter<FeedBackListContract.FeedBackListView>(),FeedBackListContract.Presenter{
    /**
     * 请求数据
     * @param page 当前的页码
     * @see FeedBackListContract.FeedBackListView.showLoading
     * @see FeedBackListContract.FeedBackListView.showEmpty
     * @see FeedBackListContract.FeedBackListView.showContents
     */
    override fun request(page: Int) {
        MMApi.queryFeedBack(page,object :RequestCallBack<List<FeedBackListBean>>(){
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<FeedBackListBean>?, msg: String) {
                // An empty first-load result switches the view to its empty state instead of
                // showing an empty list.
                if(entity!!.isNotEmpty()){
                    mRootView?.showContents(entity)
                }else{
                    mRootView?.showEmpty()
                }
            }

            override fun onError(e: Throwable) {
                mRootView?.showError()
                e.handleThrowable(c)
            }
        })
    }

    /**
     * 刷新
     *  并加载第一页的数据
     */
    override fun refresh() {
        // There is no onStart override here, so showLoading is not called while refreshing.
        MMApi.queryFeedBack(1,object :RequestCallBack<List<FeedBackListBean>>(){
            override fun onSuccess(entity: List<FeedBackListBean>?, msg: String) {
                if(entity!!.isNotEmpty()){
                    mRootView?.refreshSuccess(entity)
                }else{
                    // An empty page 1 on refresh also leads to the empty state rather than to
                    // refreshSuccess with no items.
                    mRootView?.showEmpty()
                }
            }

            override fun onError(e: Throwable) {
                mRootView?.refreshError()
                e.handleThrowable(c)
            }
        })

    }

    /**
     * 加载更多
     * @param page 当前的页码
     * @see FeedBackListContract.FeedBackListView.loadmoreComplete
     * @see FeedBackListContract.FeedBackListView.loadmoreEnd
     * @see FeedBackListContract.FeedBackListView.loadmoreFiled
     */
    override fun loadMore(page: Int) {
        MMApi.queryFeedBack(page,object :RequestCallBack<List<FeedBackListBean>>(){
            override fun onSuccess(entity: List<FeedBackListBean>?, msg: String) {
                // An empty page, for example page 4 coming back with no items after three full
                // pages, is read as the end of the list rather than as a failure.
                if(entity!!.isNotEmpty()){
                    mRootView?.loadmoreComplete(entity)
                }else{
                    mRootView?.loadmoreEnd()
                }
            }

            override fun onError(e: Throwable) {
                e.handleThrowable(c)
                // The view is told after the error has been handled, so it can end its load-more
                // indicator in the failed state.
                mRootView?.loadmoreFiled()
            }

        })

    }
}
