/*
 * Saves the four user-tag values in a private preferences file so GpNotiApi can restore the
 * ASUSERID later. The SharedPreferences handle is static, shared by all instances, and set by
 * initSharedPreferences. Until that runs, saves are skipped and reads return "", and missing keys
 * also read as "".
 */
package jp.melvoza.game.common.foundation.gpnoti;

import android.content.Context;
import android.content.SharedPreferences;

public class GpNotiUserPreference {
    public static final String PREF_KEY_ASUSERID = "asUserId";
    public static final String PREF_KEY_BIRTHDAY = "birthday";
    public static final String PREF_KEY_GENDER = "gender";
    public static final String PREF_KEY_LOCALE = "locale";

    private static final String PREF_NAME = "jp.melvoza.game.common.foundation.gpnoti.GpNotiApi.user-preferences";

    private static final int PREF_MODE = Context.MODE_PRIVATE;

    private static SharedPreferences prefUserData;

    protected void initSharedPreferences(Context context) {
        prefUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
    }

    protected void saveUserPreference(String asUserId, String birthday, String gender, String locale) {
        if (prefUserData != null) {
            SharedPreferences.Editor editor = prefUserData.edit();
            editor.putString(PREF_KEY_ASUSERID, asUserId);
            editor.putString(PREF_KEY_BIRTHDAY, birthday);
            editor.putString(PREF_KEY_GENDER, gender);
            editor.putString(PREF_KEY_LOCALE, locale);
            editor.commit();
        }
    }

    protected String getUserPreference(String prefKey) {
        return prefUserData == null ? "" : prefUserData.getString(prefKey, "");

    }

}
