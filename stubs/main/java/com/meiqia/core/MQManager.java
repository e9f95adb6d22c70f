package com.meiqia.core;

import android.content.Context;

/** Stand-in for Meiqia's MQManager (not the chat service): no chat service runs, so there is none to close. */
public class MQManager {
    private static final MQManager INSTANCE = new MQManager();

    public static MQManager getInstance(Context context) {
        return INSTANCE;
    }

    public void closeMeiqiaService() {
    }
}
