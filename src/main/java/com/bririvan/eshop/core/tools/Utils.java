package com.bririvan.eshop.core.tools;

import android.app.Application;

/** Holds the Application for the tools that need a Context (Blankj AndroidUtilCode form). */
public final class Utils {
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        // null until init has run. Every tool that calls this needs init first.
        return sApp;
    }
}
