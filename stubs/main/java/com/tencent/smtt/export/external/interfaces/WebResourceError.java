package com.tencent.smtt.export.external.interfaces;

/** Stand-in for X5's WebResourceError (not the X5 renderer): the platform WebView's error code. */
public interface WebResourceError {
    int getErrorCode();
}
