/*
 * Keeps one static switch that d reads and e ignores. Both methods share format and throwable to
 * build the text and to pick the stack trace to print.
 */
package com.solvoria.android.sdk.common.util;

import android.util.Log;

/**
 * SDKのログ出力です。デバッグ出力は setLoggable(true) の時だけ出します。
 * message が書式なら args で埋め、最後の引数が例外ならそのスタックも出します。
 */
public final class AmLog {

    private static boolean sLoggable;

    private AmLog() {
    }

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }

    public static boolean isLoggable() {
        return sLoggable;
    }

    public static void d(String tag, Object message, Object... args) {
        if (sLoggable) {
            Log.d(tag, format(message, args), throwable(message, args));
        }
    }

    public static void e(String tag, Object message, Object... args) {
        Log.e(tag, format(message, args), throwable(message, args));
    }

    private static String format(Object message, Object... args) {
        // A throwable passed as the message prints as empty text, and its stack goes out through
        // throwable.
        if (message instanceof Throwable) {
            return "";
        }
        String text = String.valueOf(message);
        // With no args the text is not formatted, so a lone % prints as it is. d(tag, "id=%s", 5,
        // ex) gives "id=5", because String.format ignores the extra exception.
        return args.length == 0 ? text : String.format(text, args);
    }

    private static Throwable throwable(Object message, Object... args) {
        // With no args the message itself is checked; otherwise only the last arg is, so an
        // exception passed earlier in the list is not printed as a stack.
        Object last = args.length == 0 ? message : args[args.length - 1];
        return last instanceof Throwable ? (Throwable) last : null;
    }
}
