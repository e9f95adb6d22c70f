/*
 * Wraps one GoodsDetailsPresenter as the receiver of a mutable property reference to its mAShopcar
 * RequestCallBack. Code handed this reference can read or replace that callback on that presenter
 * alone.
 */
package com.bririvan.eshop.mvp.presenter;

import com.bririvan.eshop.core.network.RequestCallBack;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/* Bound reference to GoodsDetailsPresenter.mAShopcar. */
final class GoodsDetailsPresenterMAShopcar extends MutablePropertyReference0 {
    /**
     * The presenter becomes the receiver that get and set cast back and call into, so each
     * instance is tied to one presenter.
     */
    GoodsDetailsPresenterMAShopcar(GoodsDetailsPresenter presenter) {
        super(presenter);
    }

    public void set(Object obj) {
        ((GoodsDetailsPresenter) this.receiver).setMAShopcar((RequestCallBack) obj);
    }

    public Object get() {
        return ((GoodsDetailsPresenter) this.receiver).getMAShopcar();
    }

    public String getName() {
        return "mAShopcar";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GoodsDetailsPresenter.class);
    }

    public String getSignature() {
        return "getMAShopcar()Lcom/bririvan/eshop/core/network/RequestCallBack;";
    }
}
