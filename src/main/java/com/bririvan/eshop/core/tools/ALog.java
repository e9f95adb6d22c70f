/*
 * All logging goes through one shared Config: d and e join their arguments into one string and
 * print it at debug or error priority under the global tag. Nothing is printed if either logging
 * or console output is switched off.
 */
package com.bririvan.eshop.core.tools;

import android.util.Log;

/** Logcat logger with a global tag (Blankj AndroidUtilCode ALog form). */
public final class ALog {
    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(Object... contents) {
        log(Log.DEBUG, contents);
    }

    public static void e(Object... contents) {
        log(Log.ERROR, contents);
    }

    private static void log(int priority, Object... contents) {
        if (!CONFIG.logSwitch || !CONFIG.consoleSwitch) return;
        StringBuilder sb = new StringBuilder();
        // Arguments are appended with no separator, so d("a", 1) prints a1.
        for (Object c : contents) sb.append(c);
        Log.println(priority, CONFIG.globalTag, sb.toString());
    }

    public static final class Config {
        /**
         * Both switches start on, so logs print until one of them is turned off.
         */
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;
        private String globalTag = "ALog";

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        /**
         * Stores nothing; it only returns this, so a chain of setters can continue.
         */
        public Config setSingleTagSwitch(boolean singleTagSwitch) {
            return this;
        }

        public Config setConsoleSwitch(boolean consoleSwitch) {
            this.consoleSwitch = consoleSwitch;
            return this;
        }

        public Config setGlobalTag(String tag) {
            globalTag = tag;
            return this;
        }
    }
}
