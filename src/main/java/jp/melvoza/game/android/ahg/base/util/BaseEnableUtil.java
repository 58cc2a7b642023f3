/*
 * Reads and writes boolean flags in a private SharedPreferences file through one static instance
 * shared by every caller and subclass; it is created on the first call, so the preference name
 * given then is the one later calls use.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseEnableUtil {
	
	private static SharedPreferences pref = null;	
	
	public static void setEnable(Context context, String preferenceName, boolean enable, String key) {
		// SharedPreferences の取得
		if (pref == null) {
			pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);			
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, enable);
		editor.commit();		
	}

	public static boolean getEnable(Context context, String preferenceName, String key) {
		// A key that was never set reads as true.
		return getEnable(context, preferenceName, key, true);
	}
	
	public static boolean getEnable(Context context, String preferenceName, String key, boolean defaultValue) {
		// SharedPreferences の取得
		if (pref == null) {
			pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		}
		return pref.getBoolean(key, defaultValue);
	}

}
