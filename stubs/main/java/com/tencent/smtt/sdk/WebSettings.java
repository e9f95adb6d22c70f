package com.tencent.smtt.sdk;

/** Stand-in for X5's WebSettings (not the X5 renderer): the settings of the platform WebView underneath. */
public class WebSettings {
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public boolean getJavaScriptEnabled() { return settings.getJavaScriptEnabled(); }
    public void setJavaScriptEnabled(boolean enabled) { settings.setJavaScriptEnabled(enabled); }
    public void setSupportZoom(boolean support) { settings.setSupportZoom(support); }
    public boolean getLoadWithOverviewMode() { return settings.getLoadWithOverviewMode(); }
    public void setLoadWithOverviewMode(boolean overview) { settings.setLoadWithOverviewMode(overview); }
    public int getCacheMode() { return settings.getCacheMode(); }
    public void setCacheMode(int mode) { settings.setCacheMode(mode); }
    public boolean getDomStorageEnabled() { return settings.getDomStorageEnabled(); }
    public void setDomStorageEnabled(boolean enabled) { settings.setDomStorageEnabled(enabled); }
}
