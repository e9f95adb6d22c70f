/*
 * Pages through the goods of the user's own shop, optionally filtered by keyword, and changes a
 * goods' state, reporting results to the view. getList sets the searchResult flag from the keyword
 * before each request, and the setter lets callers change it between requests. updateGoods shows a
 * loading dialog that both of its outcomes close.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.ShopGoodsBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.ShopGoodsContract

/**
 * Goods of the user's own shop; a request with a keyword marks what arrives as a search result.
 */
class ShopGoodsPresenter(private val c: Context) : BasePresenter<ShopGoodsContract.ShopGoodsView>(), ShopGoodsContract.Presenter {
    private var searchResult = false

    fun isSearchResult() = searchResult

    fun setSearchResult(searchResult: Boolean) {
        this.searchResult = searchResult
    }

    override fun getList(page: Int, isRefresh: Boolean, isLoadmore: Boolean, keyword: String) {
        // The flag is set when the request is made, not when it returns, so it follows the latest
        // keyword even if an older reply arrives later.
        searchResult = keyword.isNotEmpty()
        MMApi.getShopList(page, object : RequestCallBack<ShopGoodsBean>() {
            override fun onStart() {
                if (!isRefresh && !isLoadmore) mRootView?.showLoading()
            }

            override fun onSuccess(entity: ShopGoodsBean?, message: String) {
                val list = entity?.list.orEmpty()
                // Load-more is checked before refresh. A refresh hands even an empty list to
                // refreshSuccess, whereas a first load shows the empty state. For example, a
                // refresh with 0 goods calls refreshSuccess(emptyList).
                when {
                    isLoadmore -> if (list.isEmpty()) mRootView?.loadmoreEnd() else mRootView?.loadmoreComplete(list)
                    isRefresh -> mRootView?.refreshSuccess(list)
                    list.isEmpty() -> mRootView?.showEmpty()
                    else -> mRootView?.showContents(list)
                }
            }

            override fun onError(exception: Throwable) {
                exception.handleThrowable(c)
                when {
                    isLoadmore -> mRootView?.loadmoreFiled()
                    isRefresh -> mRootView?.refreshError()
                    else -> mRootView?.showError()
                }
            }
        }, keyword)
    }

    /** State "-1" deletes the goods from the shop, "1" publishes, "0" unpublishes. */
    override fun updateGoods(id: String, state: String, position: Int) {
        MMApi.updateGoods(id, state, object : RequestCallBack<String>() {
            override fun onStart() {
                LoadingDialogUtil.showLoadingDialog(c, "正在请求网络...")
            }

            override fun onSuccess(entity: String?, message: String) {
                // The dialog is closed in both onSuccess and onError, so a finished update does
                // not leave it on screen.
                LoadingDialogUtil.closeLoading()
                T.show(c, message)
                if (state == "-1") mRootView?.deleteSuccess(position) else mRootView?.controlSuccess(position)
            }

            override fun onError(exception: Throwable) {
                LoadingDialogUtil.closeLoading()
                exception.handleThrowable(c)
            }
        })
    }
}
