package jp.melvoza.game.common.foundation.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Holds the current user's login state, id and name in static fields. setMelvozaUserDataPreference
 * writes them to private preferences so that other components can read them back later.
 */
public class MelvozaUserData {
    public static boolean isLogin = false;
    public static String id = "";
    public static String name = "";

    public static final String PREF_KEY_ISLOGIN = "isLogin";
    public static final String PREF_KEY_ID = "id";
    public static final String PREF_KEY_NAME = "name";


    private static final String PREF_NAME = "jp.melvoza.game.common.foundation.data.MelvozaUserData.userinfo-preferences";

    private static final int PREF_MODE = Context.MODE_PRIVATE;

    private static SharedPreferences prefMelvozaUserData;

    public static void setMelvozaUserDataContext(Context context) {
        prefMelvozaUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
    }

    public static void setMelvozaUserDataPreference(Context context) {
        prefMelvozaUserData = context.getSharedPreferences(PREF_NAME, PREF_MODE);
        if (prefMelvozaUserData != null) {
            SharedPreferences.Editor editor = prefMelvozaUserData.edit();
            editor.putString(PREF_KEY_ID, id);
            editor.putString(PREF_KEY_NAME, name);
            // isLogin is stored as the string "true" or "false", so read it back through
            // getMelvozaUserDataPreference.
            editor.putString(PREF_KEY_ISLOGIN, String.valueOf(isLogin));
            editor.commit();
        }
    }

    /**
     * Returns "" when the preferences were never opened, when the key is empty, or when the key is
     * absent.
     */
    public static String getMelvozaUserDataPreference(String prefKey) {
        String ret = "";
        if (!(prefMelvozaUserData == null) && !TextUtils.isEmpty(prefKey)) {
            ret = prefMelvozaUserData.getString(prefKey, "");
        }
        return ret;
    }

}
