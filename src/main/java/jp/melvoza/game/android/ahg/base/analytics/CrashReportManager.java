/*
 * Reports non-fatal errors to Firebase Crashlytics and to the app's encrypted local exception log.
 * init must run first: it keeps the application context and turns on Crashlytics collection,
 * remembering whether that succeeded. Before init runs, the send methods reach neither
 * destination. The String form wraps the message in a CrashReportNonFatalException, while the
 * Throwable form passes the error on unchanged. Both then hand it to
 * CustomUncaughtExceptionHandler.saveException, which writes only when saving has been enabled
 * there.
 */
package jp.melvoza.game.android.ahg.base.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

public class CrashReportManager {
    private static final String TAG = "CrashReportManager";

    private static Context mContext = null;
    /**
     * Stays false when enabling collection throws NullPointerException, so every later send skips
     * Crashlytics but can still write the local log.
     */
    private static boolean isCrashlytics = false;

    /**
     * コンストラクタ.
     */
    private CrashReportManager(){}

    /**
     * Crash解析初期化処理.
     * @param application CustomApplication
     */
    public static void init(CustomApplication application) {
        LogUtil.d(TAG, "init() START!!!");
        mContext = application.getApplicationContext();
        setCrashlytics(application);
    }

    /**
     * Firebase Crashlytics初期化処理.
     * @param application Application
     */
    private static void setCrashlytics(Application application) {
        LogUtil.d(TAG, "CrashReportManager setCrashlytics()");
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            isCrashlytics = true;
        } catch (NullPointerException nex) {
            isCrashlytics = false;
        }
    }

    /**
     * sendLogNonFatalExceptionのラッパーです.
     * @param context Mainコンテキスト
     * @param message ErrorCodeなどのログ
     */
    @Deprecated
    public static void sendLogNonFatalException(Context context, String message) {
        // The context argument is ignored; the context stored by init is used instead, as in the
        // other deprecated overload.
        sendLogNonFatalException(message);
    }

    /**
     * sendLogNonFatalExceptionのラッパーです.
     * @param context Mainコンテキスト
     * @param e 処理したいException
     */
    @Deprecated
    public static void sendLogNonFatalException(Context context, Throwable e) {
        sendLogNonFatalException(e);
    }

    /**
     * @param message exception message
     */
    public static void sendLogNonFatalException(String message) {
        // ログの先頭に[AHG NON-FATAL]のタグを追加.
        if (!TextUtils.isEmpty(message)) {
            // Null and empty messages get no prefix; for example "E1" becomes "[AHG NON-FATAL]E1".
            message = "[AHG NON-FATAL]" + message;
        }
        CrashReportNonFatalException e = new CrashReportNonFatalException(message);
        if (isCrashlytics) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        //独自のログ保存処理.
        if (mContext != null) {
            CustomUncaughtExceptionHandler.saveException(mContext, e);
        }
    }



    /**
     * @param e Exception
     */
    public static void sendLogNonFatalException(Throwable e) {
        // Recorded as given, with no prefix and no wrapping, unlike the String overload.
        if (isCrashlytics) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        //独自のログ保存処理.
        if (mContext != null) {
            CustomUncaughtExceptionHandler.saveException(mContext, e);
        }
    }
}
