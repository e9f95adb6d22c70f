package com.meiqia.core.callback;

/** Stand-in for Meiqia's OnInitCallback (not the chat service). */
public interface OnInitCallback extends OnFailureCallBack {
    void onSuccess(String clientId);
}
