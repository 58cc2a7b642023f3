/*
 * Binds the inherited flag helpers to one preference file name, so callers pass only a key.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.content.Context;

/**
 * Debug用
 */
public class DebugEnableUtil extends BaseEnableUtil {
	
	private static String PREF_NAME = "jp.melvoza.game.android.ahg.util.debug";
	public static String KEY_DEBUG_URL = "jp.melvoza.game.android.ahg.util.debugurl";

    public static void setEnable(Context context, boolean enable, String key) {
        // Because the parent caches its instance on first use, PREF_NAME takes effect only if
        // these are the first calls to reach it.
        setEnable(context, PREF_NAME, enable, key);
    }

    public static boolean getEnable(Context context, String key) {
        return getEnable(context, PREF_NAME, key);
    }

    public static boolean getEnable(Context context, String key, boolean defaultValue) {
        return getEnable(context, PREF_NAME, key, defaultValue);
    }
}
