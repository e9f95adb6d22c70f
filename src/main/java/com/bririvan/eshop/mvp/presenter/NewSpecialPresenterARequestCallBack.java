/*
 * Lets code hold the aRequestCallBack property of a specific NewSpecialPresenter as a value,
 * reading and assigning that RequestCallBack through the Kotlin mutable property reference API.
 */
package com.bririvan.eshop.mvp.presenter;

import com.bririvan.eshop.core.network.RequestCallBack;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/* Bound reference to NewSpecialPresenter.aRequestCallBack. */
final class NewSpecialPresenterARequestCallBack extends MutablePropertyReference0 {
    NewSpecialPresenterARequestCallBack(NewSpecialPresenter presenter) {
        super(presenter);
    }

    public void set(Object obj) {
        ((NewSpecialPresenter) this.receiver).setARequestCallBack((RequestCallBack) obj);
    }

    public Object get() {
        return ((NewSpecialPresenter) this.receiver).getARequestCallBack();
    }

    /**
     * The returned name is that of the Kotlin property, not of its getter; the getter's name and
     * type appear in getSignature.
     */
    public String getName() {
        return "aRequestCallBack";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(NewSpecialPresenter.class);
    }

    public String getSignature() {
        return "getARequestCallBack()Lcom/bririvan/eshop/core/network/RequestCallBack;";
    }
}
