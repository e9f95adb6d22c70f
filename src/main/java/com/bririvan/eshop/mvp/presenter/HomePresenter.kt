/*
 * Loads home-screen goods and banners through MMApi and passes each outcome to the attached
 * HomeView. When no view is attached, the safe calls skip the view update. Three goods methods use
 * the same endpoint but drive different view callbacks: request for a first load, refresh for
 * pull-to-refresh, and loadMore for further pages. refresh and request write non-empty results to
 * the disk cache under "home_cache", and request's start hook reads that key to decide whether a
 * loading state is needed. Errors go to the view and to handleThrowable with the constructor's
 * context.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context
import com.bririvan.eshop.core.bean.BannerBean
import com.bririvan.eshop.core.bean.HomeGoodsBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.HomeDataContract

class HomePresenter(private val c: Context) : BasePresenter<HomeDataContract.HomeView>(), HomeDataContract.Presenter {

    /**
     * refresh always asks for page 1. A non-empty reply overwrites "home_cache" and replaces the
     * view's list, while an empty reply shows the empty state instead of calling refreshSuccess.
     */
    override fun refresh() {
        MMApi.getHomeGoods_1(1, object : RequestCallBack<HomeGoodsBean>() {
            override fun onStart() {
                mRootView?.refresh()
            }

            override fun onSuccess(entity: HomeGoodsBean?, message: String) {
                // onSuccess expects a non-null entity, because the !! throws before any branch
                // runs.
                if (entity!!.data.isNotEmpty()) {
                    CacheDiskUtils.getInstance().put("home_cache", entity)
                    mRootView?.refreshSuccess(entity.data)
                } else {
                    mRootView?.showEmpty()
                }
            }

            override fun onError(exception: Throwable) {
                mRootView?.refreshError()
                exception.handleThrowable(c)
            }

        })
    }

    override fun getBanner() {
        MMApi.getBanner(object : RequestCallBack<ArrayList<*>>() {
            override fun onSuccess(entity: ArrayList<*>?, message: String) {
                // The banner list is cached before the emptiness check, so an empty list still
                // overwrites "banner_cache". Only a non-empty list reaches the view.
                CacheDiskUtils.getInstance().put("banner_cache", entity)
                if (entity!!.isNotEmpty()) {
                    // The reply is typed ArrayList<*>, so this cast is not checked per element. A
                    // wrong element type would only surface when the view reads it.
                    mRootView?.updateBanner(entity as List<BannerBean>)
                }
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
            }

        })
    }

    /**
     * The caller chooses the page. Unlike loadMore, request caches non-empty results and reports
     * through showContents and showError.
     */
    override fun request(page: Int) {
        MMApi.getHomeGoods_1(page, object : RequestCallBack<HomeGoodsBean>() {
            override fun onStart() {
                // Only show the loading state when there is no cached content to display
                if (CacheDiskUtils.getInstance().getSerializable("home_cache") == null) {
                    mRootView?.showLoading()
                }
            }

            override fun onSuccess(entity: HomeGoodsBean?, message: String) {
                if (entity!!.data.isNotEmpty()) {
                    CacheDiskUtils.getInstance().put("home_cache", entity)
                    mRootView?.showContents(entity.data)
                } else {
                    mRootView?.showEmpty()
                }
            }

            override fun onError(exception: Throwable) {
                mRootView?.showError()
                exception.handleThrowable(c)
            }
        })
    }

    /**
     * loadMore never writes the cache, so "home_cache" keeps whatever refresh or request last
     * stored. An empty page ends paging through loadmoreEnd.
     */
    override fun loadMore(page: Int) {
        MMApi.getHomeGoods_1(page, object : RequestCallBack<HomeGoodsBean>() {
            override fun onSuccess(entity: HomeGoodsBean?, message: String) {
                if (entity!!.data.isNotEmpty()) {
                    mRootView?.loadmoreComplete(entity.data)
                } else
                    mRootView?.loadmoreEnd()
            }

            override fun onError(exception: Throwable) {
                mRootView?.loadmoreFiled()
                exception.handleThrowable(c)
            }
        })
    }
}
