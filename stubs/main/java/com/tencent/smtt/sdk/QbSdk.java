package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for X5's QbSdk (not the X5 renderer). There is no X5 core here: init finishes with the
 * view not on X5 (false), so pages render in the platform WebView under com.tencent.smtt.sdk.WebView.
 */
public class QbSdk {
    public static void initX5Environment(Context context, PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }
}
