package jp.melvoza.game.android.ahg.base.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last birthday, gender and locale passed to setUserTag so they can be read back
 * locally.
 */
public class GpNotiUserPreference {

    /** 共有プリファレンス名 */
    private static final String PREF_NAME = "jp.melvoza.game.android.ahg.gpnoti.GpNotiApi.user-preferences";

    private static final int PREF_MODE = Context.MODE_PRIVATE;

    // Preference key (String)
    public static final String PREF_KEY_BIRTHDAY = "birthday";

    // Preference key (String)
    public static final String PREF_KEY_GENDER = "gender";

    // Preference key (String)
    public static final String PREF_KEY_LOCALE = "locale";

    /*
     * 共有プリファレンス
     */
    private static SharedPreferences prefUserData;

    /**
     * 共有プリファレンス初期化
     *
     * @param context
     *            Current application context
     */
    protected void initSharedPreferences(Context context) {
        // prefUserData is static, so all instances share it and the last initialization wins.
        prefUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
    }

    /**
     * ユーザ設定値を保存
     *
     * @param birthday
     *            Birthday
     * @param gender
     *            Gender
     * @param locale
     *            Locale
     */
    protected void saveUserPreference(final String birthday, final String gender, final String locale) {
        if (prefUserData != null) {
            SharedPreferences.Editor editor = prefUserData.edit();
            editor.putString(PREF_KEY_BIRTHDAY, birthday);
            editor.putString(PREF_KEY_GENDER, gender);
            editor.putString(PREF_KEY_LOCALE, locale);
            // apply writes to disk asynchronously, but reads in this process see the new values
            // right away.
            editor.apply();
        }
    }

    /**
     * ユーザ設定値を取得(Birthday, Gender, locale)
     *
     * @param key
     * @return Set up user data
     */
    protected String getUserPreference(final String key) {
        if (prefUserData == null) {
            return "";
        }
        // Returns "" both for an unset key and before initialization, so callers cannot tell unset
        // from empty.
        return prefUserData.getString(key, "");
    }

}
