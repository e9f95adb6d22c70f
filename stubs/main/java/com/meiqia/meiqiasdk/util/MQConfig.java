package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

/**
 * Stand-in for Meiqia's MQConfig (not the chat service). Init readies only this stand-in, whose chat
 * screen is a placeholder, and answers on the main thread with a client id of its own.
 */
public class MQConfig {
    public static boolean isShowClientAvatar;

    public static void init(Context context, String appKey, OnInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(UUID.randomUUID().toString()));
    }
}
