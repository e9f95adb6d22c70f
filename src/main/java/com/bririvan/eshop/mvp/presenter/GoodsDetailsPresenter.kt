/*
 * Loads one goods' details and the cart badge for it, and adds the goods to the user's shop or
 * cart, reporting each outcome to the attached view. The detail, cart-count and cart-add callbacks
 * are kept in lateinit fields so that detachView can cancel whichever requests have been started.
 * Each error goes through handleThrowable with the constructor's context. The detail request also
 * switches the view to its error state.
 */
package com.bririvan.eshop.mvp.presenter

import android.content.Context

import com.bririvan.eshop.core.bean.GoodsDetailsBean
import com.bririvan.eshop.core.bean.ShopAddSuccessBean
import com.bririvan.eshop.core.bean.ShopcarBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.network.handleThrowable
import com.bririvan.eshop.mvp.BasePresenter
import com.bririvan.eshop.mvp.GoodsDetailsContract

class GoodsDetailsPresenter(private val c: Context) : BasePresenter<GoodsDetailsContract.GoodsDetailsView>(), GoodsDetailsContract.Presenter {

    /**
     * Replaced on every getData call, so only the latest detail request is cancelled on detach.
     */
    lateinit var mGDRequest: RequestCallBack<GoodsDetailsBean>
    lateinit var mQShopcar: RequestCallBack<List<*>>
    lateinit var mAShopcar: RequestCallBack<ShopAddSuccessBean>

    override fun getData(goods_id: String) {
        mGDRequest = object : RequestCallBack<GoodsDetailsBean>() {
            override fun onStart() {
                mRootView?.showLoading()
            }

            override fun onSuccess(entity: GoodsDetailsBean?, message: String) {
                // A null body shows the empty state, so showContent never receives null.
                if (entity == null) mRootView?.showEmpty() else mRootView?.showContent(entity)
            }

            override fun onError(exception: Throwable) {
                mRootView?.showError()
                handleThrowable(exception, c)
            }
        }
        MMApi.getGoodsDetails(goods_id, mGDRequest)
    }

    override fun add(goods_id: String) {
        // Unlike the other requests, this callback is not kept in a field, so detachView does not
        // cancel it.
        MMApi.addShop(goods_id, object : RequestCallBack<String>() {
            override fun onSuccess(entity: String?, message: String) {
                mRootView?.addSuccess(message)
            }

            override fun onError(exception: Throwable) {
                handleThrowable(exception, c)
            }
        })
    }

    // The badge shows the sum of all cart lines; hasThisGoods tells whether one of them is this goods.
    override fun getShoppCarNum(goods_id: String) {
        mQShopcar = object : RequestCallBack<List<*>>() {
            override fun onSuccess(entity: List<*>?, message: String) {
                // Each element is cast to ShopcarBean, and a null list counts as empty, which
                // gives "0" and false. goods_number is parsed with toInt, so lines with "2" and
                // "3" give "5".
                val list = entity.orEmpty().map { it as ShopcarBean }
                mRootView?.showCarNum(list.sumBy { it.goods_number.toInt() }.toString(), list.any { it.goods_id == goods_id })
            }

            override fun onError(exception: Throwable) {
                handleThrowable(exception, c)
            }
        }
        MMApi.queryShopCar(mQShopcar)
    }

    override fun addShopCar(id: String, num: String) {
        mAShopcar = object : RequestCallBack<ShopAddSuccessBean>() {
            override fun onSuccess(entity: ShopAddSuccessBean?, message: String) {
                // The view gets the goods_number that the server returns after the add, and the
                // activity shows it as the badge count.
                mRootView?.addShopcarSuccess(entity!!.goods_number)
            }

            override fun onError(exception: Throwable) {
                handleThrowable(exception, c)
            }
        }
        MMApi.addShopcar(id, num, mAShopcar)
    }

    override fun detachView() {
        // The guards skip requests that were never made, because reading a lateinit field that was
        // never assigned throws.
        if (::mGDRequest.isInitialized) mGDRequest.cancelRequest()
        if (::mQShopcar.isInitialized) mQShopcar.cancelRequest()
        if (::mAShopcar.isInitialized) mAShopcar.cancelRequest()
        super.detachView()
    }
}
