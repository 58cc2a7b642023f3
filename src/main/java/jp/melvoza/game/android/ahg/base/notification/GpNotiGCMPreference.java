package jp.melvoza.game.android.ahg.base.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * GCMのregistration Id と app version をプリファレンスで管理する
 */
class GpNotiGCMPreference {

    private static final String TAG = GpNotiGCMPreference.class.getSimpleName();

    /**
     * App version を保存するための共有プリファレンスのキー
     */
    private static final String PREF_APP_VERSION = "gp_appVersion";

    /**
     * GCM の  “Registration ID”  を保存するための共有プリファレンスのキー
     */
    private static final String PREF_REG_ID = "gp_registration_id";

    /** 共有プリファレンス名 */
    private static final String PREF_KEY = "gp_noti_gcm";

    /** 共有プリファレンス */
    private static SharedPreferences mPref;

    /**
     * 共有プリファレンス初期化
     *
     * @param context Current application context
     */
    void initSharedPreferences(Context context) {
        // mPref is static, so every instance and the static storeRegistrationId share it, and the
        // last call here wins.
        mPref = context.getSharedPreferences(PREF_KEY, Context.MODE_MULTI_PROCESS);
    }

    /**
     * GCMのregistration Id と app version をプリファレンスへ保存
     *
     * @param regId      登録したregistration ID
     * @param appVersion App version
     */
    static void storeRegistrationId(final String regId, final int appVersion) {

        if (mPref == null) {
            LogUtil.e(TAG, "storeRegistrationId() mPref is null");
            return;
        }

        // Empty IDs and non-positive versions are never written, so a previously stored pair is
        // left untouched.
        if (appVersion <= 0 || TextUtils.isEmpty(regId)) {
            LogUtil.e(TAG, "storeRegistrationId() appVersion <= 0");
            return;
        }

        LogUtil.d(TAG, "storeRegistrationId() Saving regId=" + regId + ", app version=" + appVersion);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_REG_ID, regId);
        editor.putInt(PREF_APP_VERSION, appVersion);
        // commit writes synchronously. The caller in registerInBackground runs on a background
        // thread.
        editor.commit();
    }

    /**
     * プリファレンスから登録したregistration Id を取得する
     *
     * storeRegistrationId() で保存されていない場合は空文字を返す。
     *
     * @param appVersion Current app version
     * @return 登録したregistration ID or empty string if there is no existing
     * registration ID.
     */
    String getRegistrationId(final int appVersion) {
        if (mPref == null) {
            LogUtil.e(TAG, "getRegistrationId() mPref is null.");
            return "";
        }

        String registrationId = mPref.getString(PREF_REG_ID, "");
        if (registrationId.isEmpty()) {
            LogUtil.d(TAG, "getRegistrationId() Registration not found.");
            return "";
        }

        // MIN_VALUE never equals a stored version, since only versions above 0 are written, so a
        // missing version counts as a mismatch. For example, an ID stored under 12 returns "" once
        // the app reports 13.
        int registeredVersion = mPref.getInt(PREF_APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != appVersion) {
            LogUtil.d(TAG, "getRegistrationId() App version changed");
            return "";
        }
        return registrationId;
    }
}
