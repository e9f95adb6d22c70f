/*
 * Callbacks for single-content screens, and in BaseListView extra ones for the refresh and
 * paged-loading states of lists.
 */
package com.bririvan.eshop.mvp

interface BaseView {
    fun showLoading()
    fun showError()
    fun <T> showContent(data: T)
    fun showEmpty()

    interface BaseListView : BaseView {
        fun refreshSuccess(data: List<*>)//刷新成功
        fun refreshError()//刷新失败
        fun refresh()//刷新中
        fun loadmoreComplete(data: List<*>)//加载更多成功
        fun loadmoreEnd()//加载更多完成
        fun loadmoreFiled()//加载更多失败
        fun showContents(data: List<*>)
    }
}
