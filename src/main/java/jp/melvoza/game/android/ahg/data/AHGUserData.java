/*
 * Keeps the current Parrot and Melvoza users in static fields, backed by one shared-preferences
 * file and by AHGStorageUtil. The setters save through AHGStorageUtil first, then update the
 * cached field, then commit the preference keys. The getters fill an empty cache from preferences
 * and storage, in an order that differs per user type. setLogout logs out the base UserData,
 * overwrites the cache and storage with empty logged-out users, and removes all six preference
 * keys. The public methods other than isAlreadyLogin are synchronized on the class, which guards
 * the two shared fields.
 */
package jp.melvoza.game.android.ahg.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.data.UserData;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.util.AHGStorageUtil;

/**
 * AHG アプリ機能
 * ユーザ情報を保持するための管理クラス
 */
public class AHGUserData {

    private static final String TAG = AHGUserData.class.getSimpleName();

    /**
     * Null means not loaded yet. Once a getter has run, the field holds a user unless storage and
     * preferences both yield none.
     */
    private static AHGParrotUser mParrotUser;  // パロットユーザ
    private static AHGMelvozaUser mMelvozaUser;    // Amebaユーザ

    /**
     * One preference file holds both the Parrot and the Melvoza keys.
     */
    private static final String PREF_NAME = "jp.melvoza.game.android.ahg.data.AHGUserData.parrot-userinfo";

    public static final String PREF_KEY_PARROT_ISLOGIN = "isLogin";
    public static final String PREF_KEY_PARROT_ID = "parrotUserId";
    public static final String PREF_KEY_GAME_ID = "gameUserId";
    public static final String PREF_KEY_ACCESS_TOKEN = "accessToken";
    /** Melvoza ID */
    public static final String PREF_KEY_AS_ID = "asId";
    /** 暗号化済みAmeba ID */
    public static final String PREF_KEY_ENCRYPTED_AS_ID = "encryptedAsId";

    private AHGUserData() {
    }

    /**
     * ログアウト処理
     * @param context コンテキスト
     */
    public synchronized static void setLogout(final Context context) {
        LogUtil.d(TAG, "setLogout() CALL!!!");

        UserData.getInstance(context).setLogout();
        // The cached user and its stored copy are logged out too, or the next boot logs in again.
        AHGStorageUtil.saveLoginUserData(context, mParrotUser = new AHGParrotUser(false, "", ""));
        AHGStorageUtil.saveMelvozaUserData(context, mMelvozaUser = new AHGMelvozaUser("", "", ""));

        // 保存済みのユーザ情報を削除（ローカル）
        final SharedPreferences preferences = getWritePreferences(context);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.remove(PREF_KEY_PARROT_ISLOGIN);
            editor.remove(PREF_KEY_PARROT_ID);
            editor.remove(PREF_KEY_GAME_ID);
            editor.remove(PREF_KEY_ACCESS_TOKEN);
            editor.remove(PREF_KEY_AS_ID);
            editor.remove(PREF_KEY_ENCRYPTED_AS_ID);
            // apply writes in the background without reporting success, unlike the setters, which
            // use commit and return its result.
            editor.apply();
        }
    }

    /**
     * ログインの状態を確認する (isLogin フラグ)
     * @param context コンテキスト
     */
    public static boolean isAlreadyLogin(final Context context) {
        LogUtil.d(TAG, "isAlreadyLogin() CALL!!!");

        // The getter falls back to a user built from preferences, so a first call already yields a
        // user, which is logged out when nothing was stored.
        final AHGParrotUser user = getAHGParrotUser(context);
        if (user != null) {
            return user.isLogin;
        }
        return false;
    }

    /**
     * ログイン+ユーザ保持していることの結果を返却する
     * @param context コンテキスト
     * @return ログイン時ユーザ情報
     */
    public synchronized static AHGParrotUser getAHGParrotUser(final Context context) {
        LogUtil.d(TAG, "getAHGParrotUser() CALL!!!");

        AHGParrotUser unlogInUser = null; // 未ログイン時のユーザ

        if (mParrotUser == null) {
            final SharedPreferences preferences = getReadPreferences(context);
            unlogInUser =
                    new AHGParrotUser(preferences.getBoolean(PREF_KEY_PARROT_ISLOGIN, false),
                            preferences.getString(PREF_KEY_PARROT_ID, ""),
                            preferences.getString(PREF_KEY_GAME_ID, ""));

            // A preferences user is cached here only if it has a Parrot id. Example: isLogin true
            // with an empty id is skipped, so storage is tried first, and that user is cached only
            // if storage returns null.
            if (!TextUtils.isEmpty(unlogInUser.parrotUserId)) {
                mParrotUser = unlogInUser;
            }
        }

        if (mParrotUser == null) {
            // ストレージに保存された値があれば取得
            mParrotUser = AHGStorageUtil.loadLoginUserData(context);
        }

        // Last fallback is the user built from preferences in this call, even when all its fields
        // are defaults.
        if (mParrotUser == null) {
            mParrotUser = unlogInUser;
        }
        return mParrotUser;
    }

    /**
     * アメーバ情報を取得
     * @param context コンテキスト
     * @return Amebaユーザ情報
     */
    public synchronized static AHGMelvozaUser getAHGMelvozaUser(final Context context) {
        LogUtil.d(TAG, "getAHGMelvozaUser() CALL!!!");

        AHGMelvozaUser unlogInUser = null;

        // Unlike the Parrot path, the preferences copy is never cached directly, so storage always
        // takes precedence and preferences are used only when storage returns null.
        if (mMelvozaUser == null) {
            final SharedPreferences preferences = getReadPreferences(context);
            unlogInUser =
                    new AHGMelvozaUser(preferences.getString(PREF_KEY_ACCESS_TOKEN, ""),
                            preferences.getString(PREF_KEY_AS_ID, ""),
                            preferences.getString(PREF_KEY_ENCRYPTED_AS_ID, ""));
        }

        if (mMelvozaUser == null) {
            // ストレージに保存された値があれば取得
            mMelvozaUser = AHGStorageUtil.loadMelvozaUserData(context);
        }

        if (mMelvozaUser == null) {
            mMelvozaUser = unlogInUser;
        }
        return mMelvozaUser;
    }

    /**
     * ログインの情報をインスタンスが保持しているものとLocalStorageに保持する
     * @param context コンテキスト
     */
    public synchronized static boolean setLoginUserData(final Context context,
            final AHGParrotUser user) {
        // Logging relies on toString; only the Melvoza class masks its token.
        LogUtil.d(TAG, "setLoginUserData() CALL!!! : " + user);

        // ストレージに保存
        AHGStorageUtil.saveLoginUserData(context, user);

        mParrotUser = user;

        // Only the three Parrot keys are written; the Melvoza keys in the same file are left as
        // they are.
        SharedPreferences.Editor editor = getWritePreferences(context).edit();
        editor.putBoolean(PREF_KEY_PARROT_ISLOGIN, user.isLogin);
        editor.putString(PREF_KEY_PARROT_ID, user.parrotUserId);
        editor.putString(PREF_KEY_GAME_ID, user.gameUserId);

        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * アメーバ認証の情報をインスタンスが保持しているものとLocalStorageに保持する
     * @param context コンテキスト
     */
    public synchronized static boolean setMelvozaUserData(final Context context,
            final AHGMelvozaUser user) {
        // The access token is hidden in this log line by AHGMelvozaUser.toString.
        LogUtil.d(TAG, "setMelvozaUserData() CALL!!! : " + user);
        // ストレージに保存
        AHGStorageUtil.saveMelvozaUserData(context, user);

        mMelvozaUser = user;
        final SharedPreferences.Editor editor = getWritePreferences(context).edit();
        editor.putString(PREF_KEY_ACCESS_TOKEN, user.accessToken);
        editor.putString(PREF_KEY_AS_ID, user.asId);
        editor.putString(PREF_KEY_ENCRYPTED_AS_ID, user.encryptedAsId);
        // Returns commit's result, but the storage save and the cached field are already updated
        // even if this commit fails.
        return editor.commit();
    }

    private static SharedPreferences getReadPreferences(final Context context) {
        // MODE_MULTI_PROCESS makes the platform re-check the file for changes made by other
        // processes when it is fetched.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    private static SharedPreferences getWritePreferences(final Context context) {
        // Mode 0 is MODE_PRIVATE, and it opens the same file that the reads use.
        return context.getSharedPreferences(PREF_NAME, 0);
    }

}
