/*
 * Saves the string the app hands to the SDK under the key setting in the private solvoria_setting
 * preferences.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;

/**
 * アプリが SDK に渡す設定値を保存します。
 */
public final class SettingUtil {

    private SettingUtil() {
    }

    public static void save(Context context, String value) {
        // putString is protected, but this class can call it because it shares the package.
        new PreferenceStore(context, "solvoria_setting", Context.MODE_PRIVATE).putString("setting", value);
    }
}
