/*
 * Gives a bound, writable reference to the mSearchRequestCallBack property of one
 * NewSpecialPresenter. Reads and writes pass through that presenter's getter and setter, and the
 * metadata methods identify the property for Kotlin reflection.
 */
package com.bririvan.eshop.mvp.presenter;

import com.bririvan.eshop.core.network.RequestCallBack;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/* Bound reference to NewSpecialPresenter.mSearchRequestCallBack. */
final class NewSpecialPresenterMSearchRequestCallBack extends MutablePropertyReference0 {
    NewSpecialPresenterMSearchRequestCallBack(NewSpecialPresenter presenter) {
        super(presenter);
    }

    public void set(Object obj) {
        ((NewSpecialPresenter) this.receiver).setMSearchRequestCallBack((RequestCallBack) obj);
    }

    public Object get() {
        return ((NewSpecialPresenter) this.receiver).getMSearchRequestCallBack();
    }

    public String getName() {
        return "mSearchRequestCallBack";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(NewSpecialPresenter.class);
    }

    /**
     * JVM descriptor of the getter: getMSearchRequestCallBack, with no arguments, returning
     * RequestCallBack.
     */
    public String getSignature() {
        return "getMSearchRequestCallBack()Lcom/bririvan/eshop/core/network/RequestCallBack;";
    }
}
