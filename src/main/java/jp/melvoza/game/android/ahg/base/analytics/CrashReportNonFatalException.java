/*
 * Checked exception that CrashReportManager builds from a plain message so it can be recorded like
 * any thrown error.
 */
package jp.melvoza.game.android.ahg.base.analytics;

/**
 * Exception Logを送信、独自のログ保存機能等で使用します.
 */
public class CrashReportNonFatalException extends Exception {
    public CrashReportNonFatalException(String message) {
        super(message);
    }

    public CrashReportNonFatalException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
