/*
 * Contract for a two-level category screen: first-level data arrives as FristKindBean, while
 * secondSuccess carries no data.
 */
package com.bririvan.eshop.mvp

import com.bririvan.eshop.core.bean.FristKindBean

interface KindContract {
    interface KindView : BaseView.BaseListView {
        fun firstSuccess(data: List<FristKindBean>)
        fun secondSuccess()
    }

    interface Presenter : IPresenter<KindView> {
        fun requestFrist()
        fun requestSecond()
    }
}
