/*
 * Sends debug, warning and error messages to the Android log under the single tag "AHG", and drops
 * them all unless BaseConfig.isDebug() is true. Each public method only picks a priority and then
 * calls the one private formatter.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.util.Log;

import jp.melvoza.game.android.ahg.base.config.BaseConfig;

public class LogUtil {
    public static void d(String key, String msg) { log(Log.DEBUG, key, msg, null); }
	public static void e(String key, String msg) { log(Log.ERROR, key, msg, null); }
	public static void e(String key, String msg, Throwable tr) { log(Log.ERROR, key, msg, tr); }
	public static void w(String key, String msg) { log(Log.WARN, key, msg, null); }
	public static void w(String key, String msg, Throwable tr) { log(Log.WARN, key, msg, tr); }

    private static void log(int priority, String key, String msg, Throwable tr) {
        // The debug check comes first, so when debugging is off no message string is built at all.
        if (!BaseConfig.isDebug()) return;

        String TAG = "AHG";
        // For key "Net" and msg "done" the logged text becomes "### AHG ###  Net  ### LOG ###
        // done".
        StringBuilder buf = new StringBuilder();
        buf.append("### AHG ###  ");
        buf.append(key).append("  ### LOG ###  ");
        buf.append(msg);
        String message = buf.toString();

        switch (priority) {
        case Log.DEBUG:
            Log.d(TAG, message);
            break;
        case Log.ERROR:
            Log.e(TAG, message, tr);
            break;
        case Log.INFO:
            Log.i(TAG, message);
            break;
        case Log.WARN:
            Log.w(TAG, message, tr);
            break;
        }
    }
}
