/*
 * Makes the lRequestCallBack property of one NewSpecialPresenter available as a mutable property
 * reference. get and set call the presenter's accessors, and the remaining methods name the
 * property and its declaring class.
 */
package com.bririvan.eshop.mvp.presenter;

import com.bririvan.eshop.core.network.RequestCallBack;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/* Bound reference to NewSpecialPresenter.lRequestCallBack. */
final class NewSpecialPresenterLRequestCallBack extends MutablePropertyReference0 {
    NewSpecialPresenterLRequestCallBack(NewSpecialPresenter presenter) {
        super(presenter);
    }

    public void set(Object obj) {
        ((NewSpecialPresenter) this.receiver).setLRequestCallBack((RequestCallBack) obj);
    }

    public Object get() {
        return ((NewSpecialPresenter) this.receiver).getLRequestCallBack();
    }

    public String getName() {
        return "lRequestCallBack";
    }

    /**
     * Reports NewSpecialPresenter's KClass as the declaring container, matching the class the
     * receiver is cast to in get and set.
     */
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(NewSpecialPresenter.class);
    }

    public String getSignature() {
        return "getLRequestCallBack()Lcom/bririvan/eshop/core/network/RequestCallBack;";
    }
}
