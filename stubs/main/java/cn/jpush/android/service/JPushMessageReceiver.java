package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

/** Stand-in for JPush's JPushMessageReceiver (not the push service): hands alias results to the callback. */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onAliasOperatorResult(context, new JPushMessage(intent.getIntExtra("errorCode", 0)));
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }
}
