package com.tencent.smtt.sdk;

/** Stand-in for X5's WebChromeClient (not the X5 renderer): called by WebView as the platform WebView drives it. */
public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
