/*
 * Keeps the latest parrotUserId and gameUserId pair in a private SharedPreferences file so that
 * AHGGpNotiApi can read it back by key. initSharedPreferences must run first; until then saves are
 * dropped and reads return an empty string.
 */
package jp.melvoza.game.android.ahg.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class AHGGpNotiUserPreference {

    private static final String PREF_NAME = "jp.melvoza.game.android.ahg.gpnoti.AHGGpNotiApi.user-preferences";
    private static final int PREF_MODE = Context.MODE_PRIVATE;

    public static final String PREF_KEY_PARROTUSERID  = "parrotUserId";
    public static final String PREF_KEY_GAMEUSERID    = "gameUserId";

    /**
     * Static, so every instance shares the store opened by the latest initSharedPreferences call.
     */
    private static SharedPreferences prefUserData;


    protected void initSharedPreferences(Context context) {
        prefUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
    }

    protected void saveUserPreference(String parrotUserId, String gameUserId) {
        if(prefUserData != null) {
            SharedPreferences.Editor editor = prefUserData.edit();
            editor.putString(PREF_KEY_PARROTUSERID, parrotUserId);
            editor.putString(PREF_KEY_GAMEUSERID, gameUserId);
            // Both keys go into one edit, so apply commits them together; the write reaches disk
            // asynchronously.
            editor.apply();
        }
    }

    protected String getUserPreference(String key) {
        String ret = "";
        if(prefUserData != null) {
            ret = prefUserData.getString(key, "");
        }
        return ret;
    }
}
