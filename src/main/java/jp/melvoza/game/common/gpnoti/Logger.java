package jp.melvoza.game.common.gpnoti;

import android.util.Log;

/**
 * ログクラス
 *
 */
public class Logger {

    /** タグ */
    private static final String TAG = "GpNoti";

    /** デバッグモード */
    private boolean debug = false;

    /**
     * デバッグログ
     *
     * @param message ログメッセージ
     */
    public void debug(String message) {
        if(debug) {
            Log.d(TAG, message);
        }
    }

    /**
     * 情報ログ
     *
     * @param message ログメッセージ
     */
    public void info(String message) {
        if(debug) {
            Log.i(TAG, message);
        }
    }

    /**
     * 警告ログ
     *
     * @param message ログメッセージ
     */
    public void warning(String message) {
        if(debug) {
            Log.w(TAG, message);
        }
    }

    /**
     * エラーログ
     *
     * @param message ログメッセージ
     */
    public void error(String message) {
        // Errors are suppressed as well, because every level logs only in debug mode.
        if(debug) {
            Log.e(TAG, message);
        }
    }

    /**
     * デバッグモード登録
     * ※trueの場合にログが出力される
     *
     * @param debug デバッグモードフラグ（true：デバッグする false：デバッグしない）
     */
    public void setDebug(boolean debug)
    {
        // Set from the isDebug argument of GpNoti's first effective initialize call. It is false
        // by default.
        this.debug = debug;
    }

}
