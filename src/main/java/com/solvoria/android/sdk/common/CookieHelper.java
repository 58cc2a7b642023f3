/*
 * Reads, writes, backs up and restores WebView cookies for the SDK's login domains. Writes go
 * either through CookieUtil2 or straight to the Android CookieManager. The direct path creates the
 * CookieSyncManager, sets each cookie, syncs, waits 100 ms and restarts syncing. backupCookies and
 * restoreCookies form a pair: backup stores the bid- cookies in CookieBackupStore, wipes every
 * cookie and puts back only the per-domain P cookies, and restore later writes the stored cookies
 * back. The parsing helpers turn the flat header string from CookieManager into cookie objects
 * with a domain and path supplied by the caller, because that string carries only names and
 * values.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.CookieBackupStore;
import com.solvoria.android.sdk.common.util.CookieUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Amebameが管理するCookieを操作するユーティリティクラス
 */
final class CookieHelper {

    public static final String logTag = "f";

    private static void logMelvozaCookies(Context context) {
        // Logging and the CookieUtil2 read both happen only in debug builds.
        if (!Config.IS_DEBUG) {
            return;
        }
        String url = CookieUtil2.buildUrl(Constants.MELVOZA_DOMAIN);
        AmLog.d(logTag, "MelvozaCookie:", CookieUtil2.getCookie(context, url));
    }

    public static void setAuthTicket(Context context, String ticket) {
        CookieUtil2.setCookie(context, Constants.DAUTH_SERVER_URL,
                Constants.TICKET_COOKIE_NAME + "=" + ticket + ";Domain=" + Constants.USER_MELVOZA_DOMAIN + ";Path=/");
        // The ticket itself is never logged: a non-empty value shows as three asterisks and an
        // empty one as an empty string.
        AmLog.d(logTag, "domain : %s, ticket : %s", Constants.TICKET_COOKIE_NAME, TextUtils.isEmpty(ticket) ? "" : "***");
        logAuthCookies(context);
    }

    public static void refreshCookies(Context context) {
        logMelvozaCookies(context);
        // Blanks the _login_sig and N cookies on the main domain rather than removing them, by
        // writing them with empty values.
        setMelvozaCookies(context, "", "");
    }

    public static void resetCookies(Context context) {
        // Both branches empty the tstate cookie; the debug branch only adds a log of the cookie
        // string before and after.
        if (Config.IS_DEBUG) {
            logDauthCookies();
            setTstateCookie(context, "");
            logDauthCookies();
        } else {
            setTstateCookie(context, "");
        }
    }

    public static void clearAllCookies(Context context) {
        logAuthCookies(context);
        // Only the ticket cookie is emptied here, by writing it again with an empty value.
        setAuthTicket(context, "");
    }

    /**
     * Cookieをバックアップ<br/>
     * 以下のCookieを保存した上で、全Cookieを削除します。<br/>
     * <ul>
     * <li>P_COOKIE_DOMAIN_LIST の各ドメインの P (削除後に再設定)</li>
     * <li>BID_COOKIE_DOMAIN ドメインの bid-</li>
     * </ul>
     */
    public static void backupCookies(Context context) {
        // The P cookies must be read before removeAllCookies below, because afterwards there is
        // nothing left to copy; the map holds at most one P cookie per domain URL.
        Map<String, Cookie> backupList = getCookiesByDomains(context, Constants.P_COOKIE_DOMAIN_LIST, "P");

        CookieBackupStore cookieStore = new CookieBackupStore(context);
        // The store is cleared first so that a backup replaces a previous one rather than adding
        // to it.
        cookieStore.clear();
        cookieStore.save(getCookiesWithPrefix(context, Constants.BID_COOKIE_DOMAIN, "bid-"));

        CookieUtil2.removeAllCookies(context);

        // Puts back only the P cookies; the bid- cookies stay in the store until restoreCookies.
        CookieUtil2.setCookies(context, backupList);
    }

    public static void restoreCookies(Context context) {
        List<Cookie> restoreList;
        // A null list from the store means nothing is restored.
        restoreList = new CookieBackupStore(context).load();
        if (restoreList != null) {
            for (int i = 0; i < restoreList.size(); i++) {
                Cookie c = restoreList.get(i);
                // Each cookie gets a fresh one-entry map because the key is the domain URL. If two
                // cookies from the same domain shared one map, they would overwrite each other and
                // only the last would be set.
                Map<String, Cookie> cookies = new HashMap<String, Cookie>();
                cookies.put(CookieUtil2.buildUrl(c.getDomain()), c);
                CookieUtil2.setCookies(context, cookies);
            }
        }
    }

    private static void logAuthCookies(Context context) {
        AmLog.d(logTag, "AuthCookie:", CookieUtil2.getCookie(context, Constants.DAUTH_SERVER_URL));
    }

    private static void setTstateCookie(Context context, String value) {
        // createInstance has to run before CookieSyncManager.getInstance, which otherwise fails
        // with an IllegalStateException.
        CookieSyncManager.createInstance(context);
        CookieManager manager = CookieManager.getInstance();
        CookieSyncManager csm = CookieSyncManager.getInstance();
        // No Domain or Path attribute is added to tstate, unlike the cookies written through
        // setCookie.
        manager.setCookie(Constants.DAUTH_SERVER_DOMAIN, "tstate=" + value);
        csm.sync();
        // Blocks the calling thread for 100 ms between sync and startSync, so every call costs a
        // fixed stall.
        SystemClock.sleep(100);
        csm.startSync();
    }
    
    private static void setMelvozaCookies(Context context, String loginSig, String name) {
        String melvoza = Constants.MELVOZA_DOMAIN;
        String url = CookieUtil2.buildUrl(melvoza);
        
        // Both cookies get an explicit Domain. With empty arguments, as from refreshCookies, the
        // string becomes "_login_sig=;Domain=...;", which keeps the cookie but clears its value.
        CookieUtil2.setCookie(context, url, "_login_sig=" + loginSig + ";Domain=" + melvoza + ";");
        CookieUtil2.setCookie(context, url, "N=" + name + ";Domain=" + melvoza + ";");
        logMelvozaCookies(context);
    }

    public static void logDauthCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Reads CookieManager directly, without first creating the CookieSyncManager as the write
        // paths do.
        String cookie = cookieManager.getCookie(Constants.DAUTH_SERVER_DOMAIN);
        AmLog.d(logTag, "logDauthCookies cookie = %s", cookie);
    }

    private static void setDssoCookie(CookieManager cookieManager, String cookieName, String cookieValue) {
        // Every DSSO cookie is scoped to the DSSO domain with the path "/".
        setCookie(cookieManager, Constants.DSSO_SERVER_URL, Constants.DSSO_DOMAIN, "/", cookieName, cookieValue);
    }

    /**
     * CookieManagerにDSSO CookieをセットしてSyncする
     * @param cookies Cookie名と値のMap
     */
    public static void setCookies(Context context, Map<String, String> cookies) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager csm = CookieSyncManager.getInstance();

        // Each entry is written as a DSSO cookie, and a single sync after the loop covers all of
        // them.
        Set<String> keys = cookies.keySet();
        for (String key : keys) {
            setDssoCookie(cookieManager, key, cookies.get(key));
        }
        csm.sync();
        SystemClock.sleep(100);
        csm.startSync();
    }

    /**
     * Builds the header in the order name=value, Domain, Path and leaves out an empty domain or
     * path. For example, name "a", value "b", domain "x.example" and path "/" give
     * "a=b;Domain=x.example;Path=/".
     */
    private static void setCookie(CookieManager manager, String url, String domain, String path, String name, String value) {

        StringBuilder sb = new StringBuilder();
        sb.append(name).append("=").append(value);
        if (!TextUtils.isEmpty(domain)) {
            sb.append(";Domain=").append(domain);
        }
        if (!TextUtils.isEmpty(path)) {
            sb.append(";Path=").append(path);
        }

        String cookie = sb.toString();
        manager.setCookie(url, cookie);
    }

    /**
     * URLに対するWebViewのCookieを、指定ドメイン・パスのCookieとして取得する。
     *
     * @param url    URL
     * @param domain ドメイン名
     * @param path   パス
     * @return Cookieのリスト (無い場合は空)
     */
    private static List<BasicClientCookie> getWebViewCookies(String url, String domain, String path) {

        // CookieManager returns one header string such as "a=1; b=x=y" with no domain or path,
        // which is why both are taken from the arguments.
        String strCookiesFull = CookieManager.getInstance().getCookie(url);
        AmLog.d(logTag, "getWebViewCookies strCookiesFull length : %s", strCookiesFull == null ? 0 : strCookiesFull.length());
        // A null or empty header returns the shared immutable empty list, so callers must not add
        // to the result.
        if (TextUtils.isEmpty(strCookiesFull)) {
            return Collections.emptyList();
        }
        List<BasicClientCookie> cookieList = new ArrayList<>();
        String[] nameValuePairs = strCookiesFull.split(";");
        for (String str : nameValuePairs) {
            String nameValuePair = str.trim();
            // The limit of 2 splits only at the first '=': "b=x=y" becomes name "b" and value
            // "x=y". An entry with no '=' has length 1 and is skipped.
            String[] split = nameValuePair.split("=", 2);
            AmLog.d(logTag, "getWebViewCookies name : %s", split[0]);
            if (split.length == 2) {
                BasicClientCookie cookie = new BasicClientCookie(split[0], split[1]);
                cookie.setDomain(domain);
                cookie.setPath(path);
                cookieList.add(cookie);
            }
        }
        return cookieList;
    }

    /**
     * Cookieマネージャーから特定のDSSO Cookie値を取得する
     * @param key Cookie名
     * @return Cookie値 (無い場合はnull)
     */
    public static String getDssoCookie(String key) {

        List<BasicClientCookie> cookies = getWebViewCookies(Constants.DSSO_SERVER_URL, Constants.DSSO_DOMAIN, "/");
        // The list from getWebViewCookies is never null, so the exit that matters in practice is
        // an empty key, which returns null.
        if (cookies == null || TextUtils.isEmpty(key)) {
            return null;
        }

        // The first cookie with exactly this name wins; if nothing matches, the result is null.
        for (Cookie cook : cookies) {
            String name = cook.getName();
            if (key.equals(name)) {
                return cook.getValue();
            }
        }
        return null;
    }

    /**
     * For each domain, keeps the first cookie whose name equals name, keyed by the URL built from
     * that domain. Domains without such a cookie add no entry, and name must not be null.
     */
    private static Map<String, Cookie> getCookiesByDomains(Context context, List<String> domains, String name) {
        Map<String, Cookie> map = new HashMap<String, Cookie>();
        for(String domain : domains) {
            String url = CookieUtil2.buildUrl(domain);
            List<Cookie> cookies =  CookieUtil2.getCookies(context, url, domain, "/");
            for(Cookie cookie : cookies) {
                if(name.equals(cookie.getName())) {
                    map.put(url, cookie);
                    break;
                }
            }
        }
        return map;
    }

    private static List<Cookie> getCookiesWithPrefix(Context context, String domain, String prefix) {
        List<Cookie> cookies = new ArrayList<>();
        String url = CookieUtil2.buildUrl(domain);
        List<Cookie> cookieList =  CookieUtil2.getCookies(context, url, domain, "/");
        for(Cookie cookie : cookieList) {
            // A null prefix matches nothing, so the result is then empty.
            if(prefix != null && cookie.getName().startsWith(prefix)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
