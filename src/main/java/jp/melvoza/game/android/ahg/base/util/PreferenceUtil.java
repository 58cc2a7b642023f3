/*
 * Reads and writes small pieces of app state in three private SharedPreferences files, each opened
 * on first use and then held in a static field. The first-boot flag and the optional dialog
 * counter share one file. The OAuth id, access token, expiry and AS id share a user-data file. The
 * local blacklist lives in an app-info file as one space-joined string. Every write goes through
 * apply(), so the setters return before the data reaches disk.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PreferenceUtil {
    public static boolean getIsFirstBoot(Context context) {
        SharedPreferences pref = getPrefFirstBoot(context);
        // With nothing stored yet this reports a first boot, because the default is true until
        // setIsFirstBoot(false) is saved.
        return pref.getBoolean(PREF_KEY_FIRST_BOOT, true);
    }

    public static void setIsFirstBoot(boolean isFirstBoot, Context context) {
        SharedPreferences pref = getPrefFirstBoot(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_FIRST_BOOT, isFirstBoot);
        editor.apply();
    }

    public static int getOptionalDialogCount(Context context) {
        SharedPreferences pref = getPrefFirstBoot(context);
        // When no count was ever saved this returns Integer.MAX_VALUE, so an unset counter
        // compares larger than any saved count.
        return pref.getInt(PREF_KEY_OPTIONAL_DIALOG_COUNT, Integer.MAX_VALUE);
    }

    public static void setOptionalDialogCount(int counter, Context context) {
        SharedPreferences pref = getPrefFirstBoot(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_KEY_OPTIONAL_DIALOG_COUNT, counter);
        editor.apply();
    }

    public static void setOAuthInfo(String oAuthId, String accessToken,
            long expireDate, String asId, Context context) {
        // A null string leaves the value stored before under that key, so a partial update keeps
        // the rest. The expiry is a primitive and is overwritten on every call.
        SharedPreferences pref = getPrefUserData(context);

        SharedPreferences.Editor editor = pref.edit();

        if (oAuthId != null) {
            editor.putString(PREF_KEY_OAUTH_ID, oAuthId);
        }

        if (accessToken != null) {
            editor.putString(PREF_KEY_ACCESS_TOKEN, accessToken);
        }

        editor.putLong(PREF_KEY_ACCESS_TOKEN_EXPIRE, expireDate);

        if (asId != null) {
            editor.putString(PREF_KEY_AS_ID, asId);
        }

        editor.apply();
    }

    public static String getOAuthId(Context context) {
        SharedPreferences pref = getPrefUserData(context);
        // Each of these getters falls back to an empty string, or 0 for the expiry, when
        // setOAuthInfo never stored that value.
        return pref.getString(PREF_KEY_OAUTH_ID, "");
    }

    public static String getAccessToken(Context context) {

        SharedPreferences pref = getPrefUserData(context);

        return pref.getString(PREF_KEY_ACCESS_TOKEN, "");
    }

    public static long getExpireDate(Context context) {
        SharedPreferences pref = getPrefUserData(context);

        return pref.getLong(PREF_KEY_ACCESS_TOKEN_EXPIRE, 0);
    }

    public static String getAsId(Context context) {
        SharedPreferences pref = getPrefUserData(context);

        return pref.getString(PREF_KEY_AS_ID, "");
    }

    /**
     * 認証エラーになった方のリストを取得.
     *
     * @return 認証エラーになった方のユーザIDリスト
     */
    public static List<String> getLocalBlackList(Context context) {
        // Starts as a mutable empty list for the no-data case. A stored string instead yields the
        // fixed-size list from convertStringToList, so callers cannot add to it or remove from it.
        List<String> resultList = new ArrayList<String>();

        SharedPreferences pref = getPrefAppInfo(context);
        String strBlackList = pref.getString(PREF_KEY_BLACKLIST, "");

        if (StringUtils.isNotEmpty(strBlackList)) {
            resultList = convertStringToList(strBlackList);
        }

        return resultList;
    }

    /**
     * ローカルブラックリストをセット
     */
    public static void setLocalBlackList(List<String> blackIdList, Context context) {
        // A null or empty list is stored as an empty string, which getLocalBlackList reads back as
        // an empty list.
        String strBlackList = convertListToString(blackIdList);

        SharedPreferences pref = getPrefAppInfo(context);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_BLACKLIST, strBlackList);
        editor.apply();
    }

    protected static SharedPreferences getPrefFirstBoot(Context context) {
        // The first Context passed in decides which handle is cached, and the same holds for the
        // two getters below. Later calls reuse the cached handle and ignore their own context.
        if (sharedFirstBoot == null) {
            sharedFirstBoot = context.getSharedPreferences(PREF_NAME_FIRST_BOOT, Context.MODE_PRIVATE);
        }
        return sharedFirstBoot;
    }

    protected static SharedPreferences getPrefUserData(Context context) {
        if (sharedUserPref == null) {
            sharedUserPref = context.getSharedPreferences(PREF_NAME_USER_DATA, Context.MODE_PRIVATE);
        }
        return sharedUserPref;
    }

    /**
     * アプリ情報を取得.
     */
    protected static SharedPreferences getPrefAppInfo(Context context) {
        if (sharedAppInfo == null) {
            sharedAppInfo = context.getSharedPreferences(PREF_NAME_APP_INFO, Context.MODE_PRIVATE);
        }

        return sharedAppInfo;
    }

    /**
     * ユーザID配列をスペース区切りのStringに変換.
     *
     * @param list 変換対象リスト
     * @return 区切り文字「スペース」に変換されたユーザID一覧
     */
    private static String convertListToString(List<String> list) {
        // For ["u1", "u2", "u3"] the loop gives "u1 u2 u3", with a space after every id but the
        // last. Ids must not contain spaces, or convertStringToList will split them into several
        // entries.
        String result = "";
        if (list == null) {
            return result;
        }

        for (int i = 0; i < list.size(); i++) {
            String userId = list.get(i);
            result += userId;

            // 最後のIDの場合、スペースは付けない
            if (i < list.size() - 1) {
                result = result + " ";
            }
        }

        return result;
    }

    /**
     * スペース区切りのStringをList型に変換.
     *
     * @param strSource 変換対象のString
     * @return 変換されたList
     */
    private static List<String> convertStringToList(String strSource) {
        List<String> resultList = new ArrayList<String>();

        if (StringUtils.isEmpty(strSource)) {
            return resultList;
        }

        // Splits on single spaces, so "u1 u2" becomes ["u1", "u2"]. The list from Arrays.asList is
        // backed by this array and has a fixed size.
        String[] resultStr = strSource.split(" ");

        resultList = Arrays.asList(resultStr);

        if (resultList == null) {
            resultList = new ArrayList<String>();
        }

        return resultList;
    }

    /**
     * Names of the three preference files; changing one leaves data already saved under the old
     * name unread.
     */
    private static final String PREF_NAME_FIRST_BOOT = "Firest Boot";
    private static final String PREF_NAME_USER_DATA = "userData";
    private static final String PREF_NAME_APP_INFO = "ahg.preference.app.info";

    /**
     * Keys inside those files; renaming one makes the getters return their defaults for values
     * saved under the old key.
     */
    private static final String PREF_KEY_FIRST_BOOT = "isFirstBoot";
    private static final String PREF_KEY_OPTIONAL_DIALOG_COUNT = "prefKeyOptionalDialogCount";
    private static final String PREF_KEY_OAUTH_ID = "oAuthId";
    private static final String PREF_KEY_ACCESS_TOKEN = "accessToken";
    private static final String PREF_KEY_ACCESS_TOKEN_EXPIRE = "accessTokenExpire";
    private static final String PREF_KEY_AS_ID = "asId";
    private static final String PREF_KEY_BLACKLIST = "localBlackList";

    /**
     * Cached handles, null until the matching getPref method first runs.
     */
    private static SharedPreferences sharedFirstBoot;
    private static SharedPreferences sharedUserPref;
    private static SharedPreferences sharedAppInfo;
}
