package com.bririvan.eshop.core.network;

/**
 * The callbacks of one server request. Java, so that its callers may override onSuccess with a
 * nullable or a non-null entity alike.
 */
public interface IRequest<T> {
    /**
     * A Java interface with no default methods, so implementers override all four.
     */
    void onStart();

    void onSuccess(T entity, String message);

    void onError(Throwable e);

    void onFinish();
}
