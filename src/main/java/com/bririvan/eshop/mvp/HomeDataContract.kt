/*
 * Contract for the home screen: a paged list, plus a banner list delivered separately through
 * updateBanner.
 */
package com.bririvan.eshop.mvp

import com.bririvan.eshop.core.bean.BannerBean

interface HomeDataContract {
    interface HomeView : BaseView.BaseListView {
        fun updateBanner(data: List<BannerBean>)
    }

    interface Presenter : IPresenter<HomeView> {
        fun refresh()
        fun request(page: Int)
        fun getBanner()
        fun loadMore(page: Int)
    }
}
