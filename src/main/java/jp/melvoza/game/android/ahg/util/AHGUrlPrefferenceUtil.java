/*
 * Stores and reads a single login URL in a private SharedPreferences file. The setter stores null
 * or empty input as "", and the getter returns "" when no value is stored, so values written
 * through this class come back as "" rather than null.
 */
package jp.melvoza.game.android.ahg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * URL用の設定値を取得する
 */
public class AHGUrlPrefferenceUtil {

    private static final String TAG = AHGUrlPrefferenceUtil.class.getSimpleName();
    private static final String PREF_NAME = "jp.melvoza.game.android.ahg.data.AHGUrlPrefferenceUtil.url-data";
    private static final String PREF_KEY_URL_WITH_LOGIN = "urlWithLogin";

    private AHGUrlPrefferenceUtil() {
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * URL with LogIn Setter.
     *
     * @param context applicationContext
     * @param url     login用URL
     */
    public static void setUrlWithLogin(final Context context, final String url) {
        SharedPreferences.Editor preferenceEditor = getPreferences(context).edit();
        preferenceEditor.putString(PREF_KEY_URL_WITH_LOGIN, TextUtils.isEmpty(url) ? "" : url);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following getUrlWithLogin already sees the new URL.
        preferenceEditor.apply();
    }

    /**
     * URL with LogIn Getter.
     *
     * @param context applicationContext
     * @return login用URL
     */
    public static String getUrlWithLogin(final Context context) {
        return getPreferences(context).getString(PREF_KEY_URL_WITH_LOGIN, "");
    }
}
