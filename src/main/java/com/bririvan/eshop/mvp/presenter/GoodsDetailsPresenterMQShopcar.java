/*
 * Binds to one GoodsDetailsPresenter and lets its mQShopcar RequestCallBack be read or swapped
 * through the Kotlin property reference interface, with get and set calling the presenter's own
 * accessors.
 */
package com.bririvan.eshop.mvp.presenter;

import com.bririvan.eshop.core.network.RequestCallBack;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/* Bound reference to GoodsDetailsPresenter.mQShopcar. */
final class GoodsDetailsPresenterMQShopcar extends MutablePropertyReference0 {
    GoodsDetailsPresenterMQShopcar(GoodsDetailsPresenter presenter) {
        super(presenter);
    }

    public void set(Object obj) {
        ((GoodsDetailsPresenter) this.receiver).setMQShopcar((RequestCallBack) obj);
    }

    public Object get() {
        return ((GoodsDetailsPresenter) this.receiver).getMQShopcar();
    }

    public String getName() {
        return "mQShopcar";
    }

    /**
     * Reports GoodsDetailsPresenter's KClass as the container that declares this property.
     */
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GoodsDetailsPresenter.class);
    }

    public String getSignature() {
        return "getMQShopcar()Lcom/bririvan/eshop/core/network/RequestCallBack;";
    }
}
