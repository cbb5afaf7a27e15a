/*
 * Lazily created singleton over one private SharedPreferences file that stores string and boolean
 * values. Every call reaches the file through CommonAppContext.sInstance, so that must be set
 * before first use.
 */
package com.pelbelia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelbelia.common.CommonAppContext;

/**
 * SharedPreferences 存取
 */
public class SpUtil {

    private static final String SP_NAME = "SharedPreferences";
    private static SpUtil sInstance;

    private SpUtil() {
    }

    public static SpUtil getInstance() {
        if (sInstance == null) {
            synchronized (SpUtil.class) {
                if (sInstance == null) {
                    sInstance = new SpUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * The file is looked up on each call rather than cached, so the singleton keeps no Context
     * field.
     */
    private SharedPreferences prefs() {
        return CommonAppContext.sInstance.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void setStringValue(String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to getStringValue
        // at once.
        prefs().edit().putString(key, value).apply();
    }

    public String getStringValue(String key) {
        // A missing key returns an empty string, not null.
        return prefs().getString(key, "");
    }

    public void setBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        // A missing key reads as false.
        return prefs().getBoolean(key, false);
    }

    /**
     * All removals share one editor and one apply. With no keys, an empty edit is applied.
     */
    public void removeValue(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
