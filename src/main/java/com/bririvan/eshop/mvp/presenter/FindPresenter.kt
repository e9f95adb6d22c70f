/*
 * Drives a FindContract list view over one of the server lists, chosen by the constructor's type,
 * with a disk cache so that a load with cached data skips the loading state. list is the single
 * dispatch point, so request, fresh and loadmore always reach the same endpoint for the life of
 * the presenter. request and fresh write non-empty results to the cache, while loadmore only
 * appends and never writes it. delete stands apart and reports the removed position back to the
 * view. Errors go to handleThrowable with the given Context before the view is told.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.FindBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.FindContract

import java.util.ArrayList

/**
 * type 0 = articles, 1 = hot user posts, 2 = the user's own posts. The cache entry of the type
 * ("find_cache", "find_hot_cache", none for 2) is shared by request and fresh, and holds the last
 * non-empty first-page or refresh result.
 */
class FindPresenter(private val context: Context, private val type: Int):BasePresenter<FindContract.FindView>(),FindContract.Presenter{
    /**
     * Any type other than 0 or 1 gives null, which turns off both reading and writing the cache.
     */
    private val cacheKey = if (type == 0) "find_cache" else if (type == 1) "find_hot_cache" else null

    /**
     * The in-projected callback type lets loadmore pass a RequestCallBack<List<FindBean>> next to
     * the ArrayList callbacks of request and fresh. For types other than 0 and 1, the keyword is
     * dropped and the page is sent as a string.
     */
    private fun list(page: Int, keyword: String, callBack: RequestCallBack<in ArrayList<FindBean>>) = when (type) {
        0 -> MMApi.getFindList(page, callBack, keyword)
        1 -> MMApi.getUserHotFindList(page, callBack, keyword)
        else -> MMApi.getUserFindList(page.toString(), callBack)
    }

    override fun delete(id: String, position: Int) {
        MMApi.deleteFind(id, object : RequestCallBack<String>() {
            override fun onSuccess(entity: String?, msg: String) {
                // The position is passed back unchanged so the view knows which row to remove; a
                // failure reaches only handleThrowable and never the view.
                mRootView?.deleteSuccess(position)
            }

            override fun onError(e: Throwable) {
                e.handleThrowable(context)
            }
        })
    }

    /**
     * 获取发现列表数据
     * @param page 当前的页码
     * @see FindContract.FindView.showLoading
     * @see FindContract.FindView.showError
     * @see FindContract.FindView.showEmpty
     * @see FindContract.FindView.showContents
     */
    override fun request(page: Int, keyword: String) {
        list(page,keyword,object : RequestCallBack<ArrayList<FindBean>>(){
            override fun onStart() {
                super.onStart()
                // 没有缓存时才显示加载中
                if (cacheKey==null||CacheDiskUtils.getInstance().getSerializable(cacheKey)==null){
                    mRootView?.showLoading()
                }
            }
            override fun onSuccess(entity: ArrayList<FindBean>?, msg: String) {
                if(entity.isNullOrEmpty()){
                    mRootView?.showEmpty()
                }else{
                    // Only non-empty results are cached, so an empty response leaves the earlier
                    // cached list in place for the next request.
                    cacheKey?.let { CacheDiskUtils.getInstance().put(it,entity) }
                    mRootView?.showContents(entity)
                }
            }

            override fun onError(e: Throwable) {
                e.handleThrowable(context)
                mRootView?.showError()
            }
        })
    }

    /**
     * 刷新发现列表数据
     */
    override fun fresh() {
        // Refresh ignores any keyword, always reloads page 1, and has no onStart, so no loading
        // state is shown.
        list(1,"",object : RequestCallBack<ArrayList<FindBean>>(){
            override fun onSuccess(entity: ArrayList<FindBean>?, msg: String) {
                if(entity.isNullOrEmpty()){
                    mRootView?.showEmpty()
                }else{
                    cacheKey?.let { CacheDiskUtils.getInstance().put(it,entity) }
                    mRootView?.refreshSuccess(entity)
                }

            }

            override fun onError(e: Throwable) {
                e.handleThrowable(context)
                mRootView?.refreshError()
            }
        })
    }

    /**
     * 加载更多发现列表数据
     * @param page 当前的页码
     * @see FindContract.FindView.loadmoreComplete
     * @see FindContract.FindView.loadmoreEnd
     * @see FindContract.FindView.loadmoreFiled
     */
    override fun loadmore(page: Int, keyword: String) {
        // loadmore does not write the cache, so later pages never overwrite the list stored by
        // request or fresh.
        list(page,keyword,object : RequestCallBack<List<FindBean>>(){
            override fun onSuccess(entity: List<FindBean>?, msg: String) {
                // An empty or null page ends the list, in the same way as loadMore in the feedback
                // presenter.
                if(entity.isNullOrEmpty()){
                    mRootView?.loadmoreEnd()
                }else{
                    mRootView?.loadmoreComplete(entity)

                }
            }

            override fun onError(e: Throwable) {
                e.handleThrowable(context)
                mRootView?.loadmoreFiled()
            }

        })
    }
}
