/*
 * Holds the BGM volume in a process-wide singleton whose state sits in static fields, with the
 * value persisted in private SharedPreferences. initialize must be given a Context before anything
 * is persisted; until then, and after destroy, getVolume returns the default and setVolume does
 * nothing. The default is 0.4 unless initialize receives a non-negative volume, and it is also
 * what getVolume returns when no volume has been saved. The SharedPreferences object is fetched on
 * the first get or set and kept until destroy.
 */
package jp.melvoza.game.android.ahg.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * BGM ボリューム管理クラスです。
 * ボリューム値の保持機能のみをもち、ボリューム操作は直接行いません。
 */
public class BgmVolumeManager {

    private static final String TAG = BgmVolumeManager.class.getSimpleName();///< クラス名
    private static final String PREF_NAME = "jp.melvoza.game.android.ahg.manager.BgmVolumeManager";///< ボリューム設定格納用 PrefarenceSettingsName
    private static final String PREF_KEY_VOLUME = "currentVolume";///< ボリューム格納Key
    private static final int PREF_MODE = Context.MODE_PRIVATE;///< PrefarenceSettings 書き込み権限。
    /**
     * Created when the class loads and never reassigned here, so getInstance returns this same
     * object.
     */
    private static BgmVolumeManager _instance = new BgmVolumeManager();///< インスタンス
    private static SharedPreferences mPrefVolumeData = null;///< ボリューム格納用 SharedPreferences
    private static Context mContext = null;///< ベースの Context
    /**
     * Static, so a value set by initialize outlives destroy.
     */
    private static float mDefaultVolume = 0.4f;///< デフォルトのbgmボリューム値

    /**
     * コンストラクタ。
     */
    private BgmVolumeManager() {
    }

    /**
     * インスタンスを取得します。
     * @return インスタンス
     */
    public static BgmVolumeManager getInstance() {
        if (_instance == null) {
            // Throw Exception.
            throw new IllegalArgumentException("_instance is NULL!");
        }

        return _instance;
    }

    /**
     * 破棄
     */
    public static void destroy() {
        // mDefaultVolume is not reset, so getVolume after destroy returns the last default given
        // to initialize.
        mPrefVolumeData = null;
        mContext = null;
    }

    /**
     * 初期化
     * @param context 呼び出し元Context
     * @param defaultVolume デフォルト設定ボリューム値
     */
    public void initialize(Context context, float defaultVolume) {
        if (context == null) {
            // Throw Exception.
            throw new IllegalArgumentException("Context is NULL!");
        }
        // Kept in a static field until destroy clears it.
        mContext = context;

        // JSON書き込み値(0以上)があればデフォルト値として優先します。
        if (defaultVolume >= 0) {
            LogUtil.d(TAG, "AHG@ debug BgmVolumeManager initialize() : JSON Volume=" + defaultVolume);
            // Any value of 0 or more replaces the default, so 0 makes muted the default; a
            // negative value such as -1 keeps the current default.
            mDefaultVolume = defaultVolume;
        } else {
            LogUtil.d(TAG, "AHG@ debug BgmVolumeManager initialize() : JSON Volume is not setted : DefaultVolume" + mDefaultVolume);

        }
    }

    /**
     * 現在のボリューム値を取得。
     * PrefarenceSettingに保存された値か、Fallback値を取得します。
     *
     * @return ボリューム値(SharedPreferences)
     */
    public float getVolume() {
        return getPrefVolume();
    }

    /**
     * 現在のボリューム値を設定。
     * 値はPrefarenceSetting に保存されます。
     * @param volume 設定したいボリューム値
     */
    public void setVolume(float volume) {
        setPrefVolume(volume);
    }


    /**
     * SharedPreferencesの値を取得する。
     * null処理。
     *
     * @return volume, 未設定時には、Fallback値。
     */
    private float getPrefVolume() {
        if (mContext == null) {
            return mDefaultVolume;
        }

        if (mPrefVolumeData == null) {
            LogUtil.e(TAG, "AHG@ debug BgmVolumeManager getPrefVolume() mPrefVolumeData is null");
            // StaticField が空の時に限り、SharedPreferencesを取得して保持する。
            mPrefVolumeData = mContext.getSharedPreferences(PREF_NAME, PREF_MODE);
        }

        // The default applies only when nothing has been saved; a saved value wins, even 0.
        return mPrefVolumeData.getFloat(PREF_KEY_VOLUME, mDefaultVolume);
    }

    /**
     * SharedPreferencesへの値を書き込む。
     * null処理。
     *
     * @param volume 値
     */
    private void setPrefVolume(float volume) {
        if (mContext == null) {
            return ;
        }

        if (mPrefVolumeData == null) {
            LogUtil.e(TAG, "AHG@ debug BgmVolumeManager setPrefVolume() mPrefVolumeData is null");
            // StaticField が空の時に限り、SharedPreferencesを取得して保持する。
            mPrefVolumeData = mContext.getSharedPreferences(PREF_NAME, PREF_MODE);
        }

        SharedPreferences.Editor editor = mPrefVolumeData.edit();
        editor.putFloat(PREF_KEY_VOLUME, volume);
        // apply writes to disk asynchronously, but getFloat on the same preferences returns the
        // new value at once.
        editor.apply();
    }

}
