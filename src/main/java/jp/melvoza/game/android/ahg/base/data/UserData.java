/*
 * Keeps the signed-in user's profile in a private SharedPreferences file and mirrors it in the
 * fields of a lazily created singleton. The constructor opens the preferences and loads the
 * fields. setUser copies a User into the fields and commits them. setLogout removes every key and
 * reloads, so the fields return to their defaults. The getters read only the in-memory copy.
 */
package jp.melvoza.game.android.ahg.base.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

import org.apache.commons.lang3.StringUtils;

public class UserData {

    /** SharedPreferences */
    private static final String PREF_NAME = "jp.melvoza.game.android.ahg.data.MelvozaUserData.userinfo-preferences";
    private static final int PREF_MODE = Context.MODE_PRIVATE;
    /**
     * Static, so constructing any UserData replaces the handle used by all instances.
     */
    private static SharedPreferences prefUserData;

    private static final String PREF_KEY_ISLOGIN = "isLogin";
    private static final String PREF_KEY_ID = "id";
    private static final String PREF_KEY_NAME = "name";
    private static final String PREF_KEY_BIRTHDAY = "birthday";
    private static final String PREF_KEY_GENDER = "gender";
    private static final String PREF_KEY_LOCALE = "locale";

    private boolean isLogin = false;
    private String id = "";
    private String name = "";
    private String birthday = "";
    private String gender = "";
    private String locale = "";

    private static UserData instance;
    private static final String TAG = "UserData";


    protected UserData(Context con) {
        prefUserData = con.getSharedPreferences(PREF_NAME, PREF_MODE);
        readUserData();
    }

    public static UserData getInstance(Context con) {
        // Not synchronized. The first caller's context opens the preferences, and contexts passed
        // later are ignored.
        if (instance == null) {
            instance = new UserData(con);
        }

        return instance;
    }

    private void readUserData() {
        // The flag is stored as a string: "true" in any letter case parses to true, and a missing
        // key or any other text gives false.
        isLogin = Boolean.valueOf(prefUserData.getString(PREF_KEY_ISLOGIN, "false"));
        id = prefUserData.getString(PREF_KEY_ID, "");
        name = prefUserData.getString(PREF_KEY_NAME, "");
        birthday = prefUserData.getString(PREF_KEY_BIRTHDAY, "");
        gender = prefUserData.getString(PREF_KEY_GENDER, "");
        locale = prefUserData.getString(PREF_KEY_LOCALE, "");
    }

    public void setLogout() {
        if (prefUserData != null) {
            SharedPreferences.Editor edit = prefUserData.edit();
            edit.remove(PREF_KEY_ISLOGIN);
            edit.remove(PREF_KEY_ID);
            edit.remove(PREF_KEY_NAME);
            edit.remove(PREF_KEY_BIRTHDAY);
            edit.remove(PREF_KEY_GENDER);
            edit.remove(PREF_KEY_LOCALE);
            // apply writes to disk in the background, but it updates the in-memory preferences at
            // once. The readUserData call below therefore sees the removals and resets every field
            // to its default.
            edit.apply();

            readUserData();
        }
    }

    public boolean getIsLogin() {
        return isLogin;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getGender() {
        return this.gender;
    }

    public String getLocale() {
        return this.locale;
    }


    public boolean setUser(User user) {

        if (user == null) {
            return false;
        }

        // A null or empty id counts as logged out. For example, id "" gives isLogin false, yet the
        // other fields are still stored.
        isLogin = user.id != null && StringUtils.isNotEmpty(user.id);
        id = user.id;
        name = user.name;
        birthday = user.birthday;
        gender = user.gender;
        locale = user.locale;

        LogUtil.d(TAG, "setUser() USER: " + id + ": " + name + ": " + birthday);

        boolean res = false;
        // The fields change even when no preferences are open; in that case the method returns
        // false although the in-memory user has changed.
        if (prefUserData != null) {
            SharedPreferences.Editor edit = prefUserData.edit();
            edit.putString(PREF_KEY_ISLOGIN, String.valueOf(isLogin));
            // Passing null to putString removes the key, so a null field reads back as "" after
            // the next readUserData, while the in-memory value stays null until then.
            edit.putString(PREF_KEY_ID, id);
            edit.putString(PREF_KEY_NAME, name);
            edit.putString(PREF_KEY_BIRTHDAY, birthday);
            edit.putString(PREF_KEY_GENDER, gender);
            edit.putString(PREF_KEY_LOCALE, locale);
            // commit writes synchronously, and its result becomes the return value, so callers
            // learn whether the save reached storage.
            res = edit.commit();
        }

        return res;
    }

    public void getUserIcon(String url, UserIconCallback cb) {
        cb.userIcon(null);
    }

    public interface UserIconCallback {
        void userIcon(Bitmap bitmap);
    }
}
