/*
 * Refers to the tRequest RequestCallBack of one NewSpecialPresenter. Through the mutable property
 * reference API, callers read it with get and replace it with set on that presenter.
 */
package com.bririvan.eshop.mvp.presenter;

import com.bririvan.eshop.core.network.RequestCallBack;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/* Bound reference to NewSpecialPresenter.tRequest. */
final class NewSpecialPresenterTRequest extends MutablePropertyReference0 {
    /**
     * Stores the presenter as the receiver; every later get or set targets this same instance.
     */
    NewSpecialPresenterTRequest(NewSpecialPresenter presenter) {
        super(presenter);
    }

    public void set(Object obj) {
        ((NewSpecialPresenter) this.receiver).setTRequest((RequestCallBack) obj);
    }

    public Object get() {
        return ((NewSpecialPresenter) this.receiver).getTRequest();
    }

    public String getName() {
        return "tRequest";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(NewSpecialPresenter.class);
    }

    public String getSignature() {
        return "getTRequest()Lcom/bririvan/eshop/core/network/RequestCallBack;";
    }
}
