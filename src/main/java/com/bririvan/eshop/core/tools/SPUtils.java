/*
 * A lazy singleton over one private preferences file opened through the Utils application. Puts
 * write asynchronously through apply, but they update the in-memory values at once, so a get right
 * after a put already sees the new value.
 */
package com.bririvan.eshop.core.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences of the default file "spUtils" (Blankj AndroidUtilCode form). */
public final class SPUtils {
    private static SPUtils sInstance;
    private final SharedPreferences sp;

    private SPUtils() {
        sp = Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads can't each create an instance. Utils.init must have run first.
     */
    public static synchronized SPUtils getInstance() {
        if (sInstance == null) sInstance = new SPUtils();
        return sInstance;
    }

    public void put(String key, String value) { sp.edit().putString(key, value).apply(); }

    public void put(String key, int value) { sp.edit().putInt(key, value).apply(); }

    public void put(String key, long value) { sp.edit().putLong(key, value).apply(); }

    public void put(String key, boolean value) { sp.edit().putBoolean(key, value).apply(); }

    public String getString(String key) { return getString(key, ""); }

    public String getString(String key, String defaultValue) { return sp.getString(key, defaultValue); }

    /**
     * -1 marks a missing long, so a stored -1 can't be told apart from an absent key.
     */
    public long getLong(String key) { return sp.getLong(key, -1L); }

    public boolean getBoolean(String key) { return getBoolean(key, false); }

    public boolean getBoolean(String key, boolean defaultValue) { return sp.getBoolean(key, defaultValue); }

    public void remove(String key) { sp.edit().remove(key).apply(); }
}
