package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

/**
 * Stand-in for X5's WebView (not the X5 renderer): a frame around the platform WebView, which loads
 * and renders the pages. The platform WebView's client callbacks (link loads, page finished, load
 * errors, progress) are handed to the X5 clients set here, with this view as their view.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView web;
    private final WebSettings settings;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(web.getSettings());
        web.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return webViewClient != null && webViewClient.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                if (webViewClient != null) webViewClient.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceError error) {
                if (webViewClient != null)
                    webViewClient.onReceivedError(WebView.this, new WebResourceRequest() {}, error::getErrorCode);
            }
        });
        web.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                if (webChromeClient != null) webChromeClient.onProgressChanged(WebView.this, newProgress);
            }
        });
    }

    public void loadUrl(String url) { web.loadUrl(url); }
    public WebSettings getSettings() { return settings; }
    public WebViewClient getWebViewClient() { return webViewClient; }
    public void setWebViewClient(WebViewClient client) { webViewClient = client; }
    public WebChromeClient getWebChromeClient() { return webChromeClient; }
    public void setWebChromeClient(WebChromeClient client) { webChromeClient = client; }
    public int getProgress() { return web.getProgress(); }
    public String getUrl() { return web.getUrl(); }
    public boolean canGoBack() { return web.canGoBack(); }
    public void goBack() { web.goBack(); }
    public void reload() { web.reload(); }
    public void clearHistory() { web.clearHistory(); }
    public void resumeTimers() { web.resumeTimers(); }
    public void pauseTimers() { web.pauseTimers(); }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        web.evaluateJavascript(script, callback == null ? null : callback::onReceiveValue);
    }
}
