package com.meiqia.core.callback;

/** Stand-in for Meiqia's OnFailureCallBack (not the chat service). */
public interface OnFailureCallBack {
    void onFailure(int code, String message);
}
