/*
 * Reads, logs and restores WebView cookies held by the shared CookieManager. getCookie parses the
 * "name=value; ..." string for one URL. backupMelvozaJpSubDomainCookies copies chosen cookies of
 * the site URL into a static map, and insertMelvozaJpSubDomainCookies later writes back any of
 * them the site URL no longer has. That map is the only shared state, so backup must run before
 * insert for anything to be restored.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CookieUtil {
    private static final String TAG = "CookieUtil";

    // サブドメインcookie退避マップ
    private static Map<String, String> backupCookiesMap;

    /**
     * Cookie文字列を ";" で分割する
     *
     * @param cookies
     * @return
     */
    public static String[] getCookies(String cookies) {
        // Null or empty input yields null rather than an empty array; pieces are not trimmed, so
        // each one after the first keeps its leading space.
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }
        String cookiePiece[] = cookies.split(";");
        return cookiePiece;
    }

    /**
     * 指定したUrlのCookieを取得する
     *
     * @param findCookieKey
     * @param url
     * @return
     */
    public static String getCookie(String findCookieKey, String url) {

        // Returns "" for an empty key, no cookies, or no match, never null; the first matching
        // name wins.
        if (TextUtils.isEmpty(findCookieKey)) {
            return "";
        }

        String returnCookie = "";

        CookieManager manager = CookieManager.getInstance();
        String cookies = manager.getCookie(url);

        if (TextUtils.isEmpty(cookies)) {
            return returnCookie;
        }

        String cookiePiece[] = cookies.split(";");
        for (String cookie : cookiePiece) {
            // 値に "=" が含まれても切り捨てないよう、最初の "=" でのみ分割する
            String pairs[] = cookie.split("=", 2);
            // A piece without "=" gives one element and is skipped; e.g. "a=1; b=x=y" with key "b"
            // yields "x=y".
            if (pairs != null && pairs.length >= 2) {
                String key = pairs[0].trim();
                String value = pairs[1].trim();
                if (findCookieKey.equals(key)) {
                    returnCookie = value;
                    break;
                }
            }
        }
        return returnCookie;
    }

    private CookieUtil() {
        // インスタンス化禁止
    }

    /**
     * 指定したUrlのCookieの内容を出力
     *
     * @param url
     */
    public static void logCookie(String url) {
        LogUtil.d(TAG, "logCookie() : url = " + url);
        CookieManager manager = CookieManager.getInstance();
        String cookies = manager.getCookie(url);
        if (!TextUtils.isEmpty(cookies)) {
            String cookiePiece[] = cookies.split(";");
            for (String s : cookiePiece) {
                LogUtil.d(TAG, "logCookie() : cookie = " + s);
            }
        }
    }

    /**
     * API URL のクッキーを出力する
     */
    public static void logSSLCookie() {
        String url = UrlUtil.getApiUrl();
        logCookie(url);
    }

    /**
     * ゲームのクッキーを出力する
     */
    public static void logGameCookie() {
        String url = UrlUtil.getSiteUrl();
        logCookie(url);
    }

    /**
     * バックアップを初期化する
     */
    private static void clearBackupCookiesMap() {
        if (backupCookiesMap != null) {
            backupCookiesMap.clear();
        } else {
            // The map is created here, so backupCookiesMap stays null until the first backup, and
            // insert does nothing before then.
            backupCookiesMap = new HashMap<String, String>();
        }
    }

    /**
     * サブドメインcookieをバックアップする
     *
     * @param cookieNames
     *              バックアップするサブドメインCookie名の一覧
     */
    public static void backupMelvozaJpSubDomainCookies(ArrayList<String> cookieNames) {
        // —バックアップを初期化
        clearBackupCookiesMap();

        // —ドメインチェック
        String currentUrl = UrlUtil.getSiteUrl();
        // The map is cleared even when this check fails, so an earlier backup is lost. Only site
        // URLs containing "melvoza.jp" are backed up.
        if (cookieNames != null && 0 < cookieNames.size() && currentUrl.contains("melvoza.jp")) {
            // —バックアップ
            for (String name : cookieNames) {
                // Each name is read again from the current site URL; names with no value are left
                // out of the map.
                backupCookiesMap(
                        UrlUtil.getSiteUrl(),
                        name
                );
            }
        }
    }

    /**
     * 指定したUrlのCookieをバックアップする
     *
     * @param url
     *              cookieの存在する（ドメインの合致する）Urlを指定
     * @param targetKey
     *              バックアップするcookie名
     */
    private static Map<String, String> backupCookiesMap(String url, String targetKey) {

        // Only non-empty values are stored, and a repeated name overwrites the earlier entry.
        if (backupCookiesMap != null) {
            String value = getCookie(targetKey, url);
            if (value != null && !value.isEmpty()) {
                backupCookiesMap.put(targetKey, value);
            }
        }

        return backupCookiesMap;
    }

    /**
     * サブドメインcookieを追加する
     */
    public static void insertMelvozaJpSubDomainCookies() {

        // —追加
        if (backupCookiesMap != null && 0 < backupCookiesMap.size()) {
            for (String key : backupCookiesMap.keySet()) {
                // Example: key "sid" with value "abc" is written as "sid=abc;" to the site URL.
                String cookie = key + "=" + backupCookiesMap.get(key) + ";";
                // A cookie is set only when the site URL currently lacks it, so a present value is
                // never overwritten; the map is kept, so later calls can restore again.
                if (getCookie(key, UrlUtil.getSiteUrl()).isEmpty()) {
                    CookieManager.getInstance().setCookie(UrlUtil.getSiteUrl(), cookie);
                }
            }
        }
    }
}
