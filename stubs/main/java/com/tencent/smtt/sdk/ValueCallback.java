package com.tencent.smtt.sdk;

/** Stand-in for X5's ValueCallback (not the X5 renderer). */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
