/*
 * Forms a reference to the fRequest property of one KindPresenter. get returns its current
 * RequestCallBack and set replaces it, both through the presenter's accessors.
 */
package com.bririvan.eshop.mvp.presenter;

import com.bririvan.eshop.core.network.RequestCallBack;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/* Bound reference to KindPresenter.fRequest. */
final class KindPresenterFRequest extends MutablePropertyReference0 {
    KindPresenterFRequest(KindPresenter presenter) {
        super(presenter);
    }

    /**
     * Passing anything other than a RequestCallBack or null fails the cast with
     * ClassCastException.
     */
    public void set(Object obj) {
        ((KindPresenter) this.receiver).setFRequest((RequestCallBack) obj);
    }

    public Object get() {
        return ((KindPresenter) this.receiver).getFRequest();
    }

    public String getName() {
        return "fRequest";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(KindPresenter.class);
    }

    public String getSignature() {
        return "getFRequest()Lcom/bririvan/eshop/core/network/RequestCallBack;";
    }
}
