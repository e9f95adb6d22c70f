/*
 * Binds to a NewSpecialPresenter and exposes its bRequestCallBack through Kotlin's mutable
 * property reference API. Each get or set acts on that presenter's current value through its
 * accessors.
 */
package com.bririvan.eshop.mvp.presenter;

import com.bririvan.eshop.core.network.RequestCallBack;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/* Bound reference to NewSpecialPresenter.bRequestCallBack. */
final class NewSpecialPresenterBRequestCallBack extends MutablePropertyReference0 {
    NewSpecialPresenterBRequestCallBack(NewSpecialPresenter presenter) {
        super(presenter);
    }

    public void set(Object obj) {
        ((NewSpecialPresenter) this.receiver).setBRequestCallBack((RequestCallBack) obj);
    }

    /**
     * Returns whatever callback the presenter holds at call time, not a value captured when this
     * reference was built.
     */
    public Object get() {
        return ((NewSpecialPresenter) this.receiver).getBRequestCallBack();
    }

    public String getName() {
        return "bRequestCallBack";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(NewSpecialPresenter.class);
    }

    public String getSignature() {
        return "getBRequestCallBack()Lcom/bririvan/eshop/core/network/RequestCallBack;";
    }
}
