/*
 * Wraps one named SharedPreferences file; objects are stored as JSON strings through JsonUtil, so
 * putObject and getObject must use the same key and a class the stored JSON can map to.
 */
package jp.co.cyberagent.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * One preferences file; objects are kept as JSON.
 */
public class SharedPreferenceHelper {
    private final SharedPreferences mPreferences;

    public SharedPreferenceHelper(Context context, String name, int mode) {
        mPreferences = context.getSharedPreferences(name, mode);
    }

    public void putObject(String key, Object value) {
        putString(key, JsonUtil.toJson(value));
    }

    /**
     * Returns null when nothing is stored under the key or it cannot be read as the class.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        // A null default lets a missing key be told apart from any stored string.
        String json = getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return JsonUtil.toObject(json, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value without blocking the caller.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }
}
