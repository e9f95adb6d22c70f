/*
 * Drives a flash-sale screen: getPid fetches the current sale session and turns its start and end
 * times into a countdown, and getList fetches the sale's goods page by page. refresh and loadmore
 * only call getList, with page 1 or the given page and the matching flag, so all list results go
 * through one callback. The two flags pick which view method gets the result, and if both were
 * true the load-more branch would win.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.SeckillBean
import com.bririvan.eshop.core.bean.SeckillIdBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.SeckillContract

class SeckillPresenter(private val c: Context) : BasePresenter<SeckillContract.SeckillListView>(), SeckillContract.Presenter {

    override fun getPid(type: String) {
        MMApi.getSeckillId(type, object : RequestCallBack<List<SeckillIdBean>>() {
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: List<SeckillIdBean>?, message: String) {
                if (!entity.isNullOrEmpty()) {
                    // Only the first session is used, and its times are multiplied by 1000, so
                    // they are read as seconds and compared with the millisecond clock.
                    val startTime = entity[0].start_time.toLong() * 1000
                    val endTime = entity[0].end_time.toLong() * 1000
                    val currentTime = System.currentTimeMillis()
                    // Before the start the view gets the time left until the start, with false.
                    // From the start on it gets the time left until the end, with true, and this
                    // goes negative once the end has passed. Example: a start of 1000 s and a
                    // clock of 400,000 ms give 600,000 ms and false.
                    if (currentTime < startTime) {
                        // 未开始
                        mRootView?.getPidSuccess(entity[0].auto_id, entity[0].is_book == "1", startTime - currentTime, false)
                    } else {
                        // 已进行中
                        mRootView?.getPidSuccess(entity[0].auto_id, entity[0].is_book == "1", endTime - currentTime, true)
                    }
                } else {
                    mRootView?.getPidFailed()
                }
            }

            override fun onError(exception: Throwable) {
                handleThrowable(exception, c)
                mRootView?.showError()
            }
        })
    }

    override fun getList(page: Int, type: String, isRefresh: Boolean, isLoadmore: Boolean) {
        MMApi.getSeckillGoods(page.toString(), type, object : RequestCallBack<SeckillBean>() {
            override fun onStart() {
                // Refresh and load-more keep the list visible, so only a plain first load shows
                // loading.
                if (!isRefresh && !isLoadmore) {
                    mRootView?.showLoading()
                }
            }

            override fun onSuccess(entity: SeckillBean?, message: String) {
                if (entity == null || entity.list.isEmpty()) {
                    if (isLoadmore) {
                        // empty data, load last page
                        mRootView?.loadmoreEnd()
                    } else {
                        // never have data
                        mRootView?.showEmpty()
                    }
                } else {
                    if (isLoadmore) {
                        mRootView?.loadmoreComplete(entity.list)
                    } else if (isRefresh) {
                        mRootView?.refreshSuccess(entity.list)
                    } else {
                        mRootView?.showContents(entity.list)
                    }
                }
            }

            override fun onError(exception: Throwable) {
                handleThrowable(exception, c)
                if (isLoadmore) {
                    mRootView?.loadmoreFiled()
                } else {
                    mRootView?.showError()
                }
            }
        })
    }

    override fun refresh(type: String) {
        getList(1, type, true, false)
    }

    override fun loadmore(page: Int, type: String) {
        getList(page, type, false, true)
    }

}
