/*
 * Exposes the mGDRequest callback of a given GoodsDetailsPresenter as a Kotlin mutable property
 * reference. Reads and writes go straight to the presenter's own accessors, so no copy of the
 * value is kept here.
 */
package com.bririvan.eshop.mvp.presenter;

import com.bririvan.eshop.core.network.RequestCallBack;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/* Bound reference to GoodsDetailsPresenter.mGDRequest. */
final class GoodsDetailsPresenterMGDRequest extends MutablePropertyReference0 {
    GoodsDetailsPresenterMGDRequest(GoodsDetailsPresenter presenter) {
        super(presenter);
    }

    public void set(Object obj) {
        ((GoodsDetailsPresenter) this.receiver).setMGDRequest((RequestCallBack) obj);
    }

    public Object get() {
        return ((GoodsDetailsPresenter) this.receiver).getMGDRequest();
    }

    public String getName() {
        return "mGDRequest";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GoodsDetailsPresenter.class);
    }

    /**
     * JVM descriptor of the getter: named getMGDRequest, it takes no arguments and returns
     * RequestCallBack.
     */
    public String getSignature() {
        return "getMGDRequest()Lcom/bririvan/eshop/core/network/RequestCallBack;";
    }
}
