package com.mob;

import android.content.Context;

/** Stand-in for MobSDK (not the Mob service): there is no Mob server to register with, so init has nothing to do. */
public class MobSDK {
    public static void init(Context context) {
    }
}
