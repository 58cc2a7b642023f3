/*
 * Reads and writes WebView cookies through android.webkit.CookieManager. It reads a URL's Cookie
 * header and splits it into cookie objects, builds Set-Cookie strings, and writes them back with a
 * flush to storage.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * WebView の Cookie を操作します。
 */
public final class CookieUtil2 {

    private CookieUtil2() {
    }

    /** The URL whose cookies are the domain's: ".a.example" gives "http://a.example/". */
    public static String buildUrl(String domain) {
        return "http://" + (domain.startsWith(".") ? domain.substring(1) : domain) + "/";
    }

    public static String getCookie(Context context, String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** The cookies sent to url, each given the domain and path passed. */
    public static List<Cookie> getCookies(Context context, String url, String domain, String path) {
        List<Cookie> cookies = new ArrayList<Cookie>();
        String header = getCookie(context, url);
        if (TextUtils.isEmpty(header)) {
            return cookies;
        }
        // A Cookie header lists name=value pairs split by semicolons and carries no attributes, so
        // the domain and path come from the caller.
        for (String pair : header.split(";")) {
            // Splits at the first '=': "a=1; b=x=y; c" gives a=1 and b=x=y. c has no '=' and is
            // skipped, as is any pair that starts with '='.
            int eq = pair.indexOf('=');
            if (eq > 0) {
                BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                cookie.setDomain(domain);
                cookie.setPath(path);
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public static void setCookie(Context context, String url, String setCookie) {
        CookieManager.getInstance().setCookie(url, setCookie);
        // flush writes the change to persistent storage at once instead of waiting for WebView's
        // own sync.
        CookieManager.getInstance().flush();
    }

    /** Sets each cookie against its URL key. */
    public static void setCookies(Context context, Map<String, Cookie> cookies) {
        for (Map.Entry<String, Cookie> e : cookies.entrySet()) {
            Cookie c = e.getValue();
            // Expiry, path, domain and the secure flag are copied from each cookie; any null
            // attribute is left out of the header.
            setCookie(context, e.getKey(),
                    buildSetCookie(c.getName(), c.getValue(), c.getExpiryDate(), c.getPath(), c.getDomain(), c.isSecure()));
        }
    }

    public static void removeAllCookies(Context context) {
        // With a null callback, the result of the removal is not reported.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /** A Set-Cookie value; null parts are left out. */
    public static String buildSetCookie(String name, String value, Date expires, String path, String domain, Boolean secure) {
        StringBuilder sb = new StringBuilder(name).append('=').append(value == null ? "" : value);
        if (expires != null) {
            // The US locale and GMT keep day and month names in English and the time zone fixed,
            // whatever the device settings are.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            sb.append("; Expires=").append(format.format(expires));
        }
        if (path != null) {
            sb.append("; Path=").append(path);
        }
        if (domain != null) {
            sb.append("; Domain=").append(domain);
        }
        // Boolean.TRUE.equals treats null like false; name sid, a null value, path / and secure
        // true give "sid=; Path=/; Secure".
        if (Boolean.TRUE.equals(secure)) {
            sb.append("; Secure");
        }
        return sb.toString();
    }
}
