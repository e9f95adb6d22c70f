/*
 * Gives read and write access to the requestcb property of one GiftBagPresenter through Kotlin's
 * mutable property reference API. get and set forward to that presenter's getter and setter, while
 * the name, owner and signature describe the property for reflection.
 */
package com.bririvan.eshop.mvp.presenter;

import com.bririvan.eshop.core.network.RequestCallBack;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/* Bound reference to GiftBagPresenter.requestcb. */
final class GiftBagPresenterRequestcb extends MutablePropertyReference0 {
    GiftBagPresenterRequestcb(GiftBagPresenter presenter) {
        super(presenter);
    }

    /**
     * A non-null value of another type fails the cast with ClassCastException before the setter
     * runs.
     */
    public void set(Object obj) {
        ((GiftBagPresenter) this.receiver).setRequestcb((RequestCallBack) obj);
    }

    public Object get() {
        return ((GiftBagPresenter) this.receiver).getRequestcb();
    }

    public String getName() {
        return "requestcb";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(GiftBagPresenter.class);
    }

    public String getSignature() {
        return "getRequestcb()Lcom/bririvan/eshop/core/network/RequestCallBack;";
    }
}
