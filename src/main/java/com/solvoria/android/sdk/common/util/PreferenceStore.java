/*
 * Wraps one named SharedPreferences file and gives subclasses typed string and long accessors.
 * Every read takes a caller-supplied default for a key that is absent.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 名前付きの SharedPreferences に値を保存します。
 */
public class PreferenceStore {

    private final SharedPreferences mPreferences;

    public PreferenceStore(Context context, String name, int mode) {
        mPreferences = context.getSharedPreferences(name, mode);
    }

    protected void putString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // later get sees the value even before it is persisted.
        mPreferences.edit().putString(key, value).apply();
    }

    protected String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    protected void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException.
     */
    protected long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }
}
