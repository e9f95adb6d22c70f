/*
 * Loads goods lists from four endpoints (a group, a brand, a category and a keyword search) and
 * adds a goods to the user's shop. All four list requests share listCallBack, which turns the two
 * flags into the view method called on start, success and error. Each request kind keeps its
 * callback in its own lateinit field, replaced on every call. As a result, detachView cancels only
 * the latest request of each kind.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.SearchResultBean
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.NewSpecialContract

/**
 * noStatusLoading = pull-to-refresh (no full-screen loading), isLoadMore = next page; sort is the
 * server's status: "1" composite, "2" sales, "3" new, "4"/"5" price up/down.
 */
class NewSpecialPresenter(private val c: Context) : BasePresenter<NewSpecialContract.NewSpecialNew>(), NewSpecialContract.Presenter {

    lateinit var lRequestCallBack: RequestCallBack<SpeciaBean>
    lateinit var aRequestCallBack: RequestCallBack<String>
    lateinit var tRequest: RequestCallBack<SpeciaBean>
    lateinit var bRequestCallBack: RequestCallBack<SpeciaBean>
    lateinit var mSearchRequestCallBack: RequestCallBack<SearchResultBean>

    override fun getList(page: Int, id: String, noStatusLoading: Boolean, isLoadMore: Boolean, sort: String) {
        lRequestCallBack = listCallBack(noStatusLoading, isLoadMore) { it.data }
        // The page size is fixed at 10 here. None of the other list endpoints is given a size.
        MMApi.getForward_1(page, 10, id, sort, lRequestCallBack)
    }

    override fun getBrand(page: Int, id: String, noStatusLoading: Boolean, isLoadMore: Boolean, sort: String) {
        bRequestCallBack = listCallBack(noStatusLoading, isLoadMore) { it.data }
        MMApi.getOnSellGoodsListByBrandId(id, page, sort, bRequestCallBack)
    }

    override fun getThridList(page: Int, id: String, noStatusLoading: Boolean, isLoadMore: Boolean, sort: String) {
        tRequest = listCallBack(noStatusLoading, isLoadMore) { it.data }
        MMApi.getOnSellGoodsListByCategoryId(id, page, sort, tRequest)
    }

    /** Search only pages forward: a call without full-screen loading is a load-more. */
    override fun getSearch(page: Int, keyword: String, noStatusLoading: Boolean) {
        mSearchRequestCallBack = listCallBack(noStatusLoading, noStatusLoading) { it.data }
        MMApi.search(keyword, page, mSearchRequestCallBack)
    }

    override fun add(goods_id: String, position: Int) {
        aRequestCallBack = object : RequestCallBack<String>() {
            override fun onSuccess(entity: String?, message: String) {
                // position goes back unchanged with the server message, which ties the reply to
                // the row that asked.
                mRootView?.addSuccess(message, position)
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
            }
        }
        MMApi.addShop(goods_id, aRequestCallBack)
    }

    /**
     * The data lambda pulls the list out of each response type, so SpeciaBean and SearchResultBean
     * share this handling. A null entity becomes an empty list.
     */
    private fun <B> listCallBack(noStatusLoading: Boolean, isLoadMore: Boolean, data: (B) -> List<*>) = object : RequestCallBack<B>() {
        override fun onStart() {
            // Only a plain first load shows the full-screen loader. Refresh and load-more show
            // nothing at start.
            if (!noStatusLoading && !isLoadMore) mRootView?.showLoading()
        }

        override fun onSuccess(entity: B?, message: String) {
            val list = entity?.let(data).orEmpty()
            // The branches are checked in order: emptiness first, then load-more before refresh.
            // For example, a load-more with 3 rows calls loadmoreComplete and one with 0 rows
            // calls loadmoreEnd. A refresh with 0 rows shows the empty state, not refreshSuccess.
            when {
                list.isEmpty() -> if (isLoadMore) mRootView?.loadmoreEnd() else mRootView?.showEmpty()
                isLoadMore -> mRootView?.loadmoreComplete(list)
                noStatusLoading -> mRootView?.refreshSuccess(list)
                else -> mRootView?.showContents(list)
            }
        }

        override fun onError(exception: Throwable) {
            // Load-more is checked before refresh, which matters for getSearch because it sets
            // both flags together.
            when {
                isLoadMore -> mRootView?.loadmoreFiled()
                noStatusLoading -> mRootView?.refreshError()
                else -> mRootView?.showError()
            }
            exception.handleThrowable(c)
        }
    }

    override fun detachView() {
        // Each guard skips a request kind that was never made, because reading an unassigned
        // lateinit field throws.
        if (::lRequestCallBack.isInitialized) lRequestCallBack.cancelRequest()
        if (::aRequestCallBack.isInitialized) aRequestCallBack.cancelRequest()
        if (::tRequest.isInitialized) tRequest.cancelRequest()
        if (::bRequestCallBack.isInitialized) bRequestCallBack.cancelRequest()
        if (::mSearchRequestCallBack.isInitialized) mSearchRequestCallBack.cancelRequest()
        super.detachView()
    }
}
