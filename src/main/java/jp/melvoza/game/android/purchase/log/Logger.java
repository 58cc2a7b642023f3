/*
 * Wraps android.util.Log so every line goes out under the one AHGPurchase tag, with the caller's
 * tag folded into the message text. Output stays off until setDebug(true) is called, and the flag
 * is a plain static shared by all callers.
 */
package jp.melvoza.game.android.purchase.log;

import android.util.Log;

import jp.melvoza.game.android.purchase.AHGPurchase;

public class Logger {

    private static final String AHG_PURCHASE_TAG = AHGPurchase.TAG;
    private static final int LOGGING_CLASS_LENGTH = 20;

    private static boolean DEBUGGABLE = false;

    public static boolean isDebug() {
        return DEBUGGABLE;
    }

    public static void setDebug(boolean debuggable) {
        DEBUGGABLE = debuggable;
    }

    private enum Level {
        DEBUG,
        WARN,
        ERROR
    }

    /**
     * Drops the call silently when logging is off or when tag or message is null. For tag
     * "PurchaseApi" and message "start", the logged text is "##### @ PurchaseApi #####   start".
     */
    private static void log(Level level, String tag, String message, Throwable throwable) {
        if (!DEBUGGABLE) return;
        if (tag==null || message==null) return;
        String logMessage = "##### @ " + tag + " #####   " + message;
        switch (level) {
            case DEBUG:
                Log.d(AHG_PURCHASE_TAG, logMessage);
                break;
            case WARN:
                if (throwable == null){
                    Log.w(AHG_PURCHASE_TAG, logMessage);
                } else {
                    Log.w(AHG_PURCHASE_TAG, logMessage, throwable);
                }
                break;
            case ERROR:
                if (throwable == null){
                    Log.e(AHG_PURCHASE_TAG, logMessage);
                } else {
                    Log.e(AHG_PURCHASE_TAG, logMessage, throwable);
                }
                break;
            default:
                Log.v(AHG_PURCHASE_TAG, logMessage, throwable);
                break;
        }
    }

    /**
     * The d method and the two-argument e and w pass no Throwable; only the three-argument e and w
     * forms attach one to the log line.
     */
    public static void d(String tag, String message) {
        log(Level.DEBUG, tag, message, null);
    }

    public static void e(String tag, String message) {
        log(Level.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable t) {
        log(Level.ERROR, tag, message, t);

    }

    public static void w(String tag, String message) {
        log(Level.WARN, tag, message, null);
    }

    public static void w(String tag, String message, Throwable t) {
        log(Level.WARN, tag, message, t);
    }
}
