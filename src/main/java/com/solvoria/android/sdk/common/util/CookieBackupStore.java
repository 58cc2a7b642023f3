/*
 * Keeps a list of cookies as one JSON array string under a single key in its preference store, so
 * they can be written back later. save encodes each cookie's name, value, domain and path, and
 * load rebuilds BasicClientCookie objects from those four fields.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * ログアウトで消さない Cookie を退避しておく保存先です。
 */
public class CookieBackupStore extends PreferenceStore {

    private static final String KEY_COOKIES = "key_cookies";

    public CookieBackupStore(Context context) {
        super(context, "cookie_backup", Context.MODE_PRIVATE);
    }

    public void clear() {
        putString(KEY_COOKIES, null);
    }

    public void save(List<Cookie> cookies) {
        JSONArray array = new JSONArray();
        try {
            for (Cookie c : cookies) {
                // Expiry and the secure flag are not stored, so restored cookies carry only their
                // name, value, domain and path.
                array.put(new JSONObject().put("name", c.getName()).put("value", c.getValue())
                        .put("domain", c.getDomain()).put("path", c.getPath()));
            }
        } catch (JSONException e) {
            AmLog.e("CookieBackupStore", e);
        }
        // Written even after a JSONException, in which case the array holds only the cookies added
        // before the failure.
        putString(KEY_COOKIES, array.toString());
    }

    /** Null when nothing is backed up. */
    public List<Cookie> load() {
        String json = getString(KEY_COOKIES, null);
        if (json == null) {
            return null;
        }
        List<Cookie> cookies = new ArrayList<Cookie>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A missing name throws and stops the loop; a missing value reads as an empty
                // string, and a missing domain or path as null.
                BasicClientCookie cookie = new BasicClientCookie(o.getString("name"), o.optString("value"));
                cookie.setDomain(o.optString("domain", null));
                cookie.setPath(o.optString("path", null));
                cookies.add(cookie);
            }
        } catch (JSONException e) {
            AmLog.e("CookieBackupStore", e);
        }
        // After a parse error the cookies read so far are returned, possibly none, rather than
        // null.
        return cookies;
    }
}
