/*
 * Thin wrappers over android.util.Log that print only after setLoggable(true); each call checks
 * the flag first, so nothing is formatted while logging is off.
 */
package jp.co.cyberagent.base.util;

import android.util.Log;

import java.util.Locale;

/**
 * Log output of the SDK, written only while Base runs in debug mode.
 */
public final class BLog {
    /**
     * Volatile so a change made on one thread is seen by logging calls on others; it starts false,
     * so nothing is logged until enabled.
     */
    private static volatile boolean sLoggable;

    private BLog() {
    }

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }

    public static void v(String tag, String format, Object... args) {
        if (sLoggable) {
            // Formats with Locale.US so digits look the same whatever the device locale; a
            // placeholder without a matching argument throws.
            Log.v(tag, String.format(Locale.US, format, args));
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (sLoggable) {
            Log.d(tag, String.format(Locale.US, format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (sLoggable) {
            Log.w(tag, String.format(Locale.US, format, args));
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (sLoggable) {
            Log.e(tag, String.format(Locale.US, format, args));
        }
    }

    public static void v(String tag, Throwable throwable) {
        if (sLoggable) {
            // The message is the throwable's toString, or "null" when none is given, and the stack
            // trace is logged with it.
            Log.v(tag, String.valueOf(throwable), throwable);
        }
    }

    public static void d(String tag, Throwable throwable) {
        if (sLoggable) {
            Log.d(tag, String.valueOf(throwable), throwable);
        }
    }

    public static void e(String tag, Throwable throwable) {
        if (sLoggable) {
            Log.e(tag, String.valueOf(throwable), throwable);
        }
    }
}
