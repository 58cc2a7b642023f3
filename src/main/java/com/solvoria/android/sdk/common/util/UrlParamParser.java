/*
 * Splits a URL's query (between ? and #) and its fragment (after #) into key/value maps, and can
 * append one encoded parameter before any fragment. Each call returns a new HashMap, which
 * parseParams relies on when it merges the fragment map into the query map. A key that repeats
 * keeps its last value.
 */
package com.solvoria.android.sdk.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URL のクエリとフラグメントを解析します。結果は空でも null にはなりません。
 */
public final class UrlParamParser {

    private UrlParamParser() {
    }

    public static Map<String, String> parseQuery(String url) {
        int q = url.indexOf('?');
        int f = url.indexOf('#');
        // A ? that comes after # belongs to the fragment, so "a#b?c=1" has no query.
        if (q < 0 || (f >= 0 && f < q)) {
            return new HashMap<String, String>();
        }
        // For "x?a=1#b=2" this parses "a=1"; with no # it parses up to the end.
        return parse(url.substring(q + 1, f < 0 ? url.length() : f));
    }

    public static Map<String, String> parseFragment(String url) {
        int f = url.indexOf('#');
        return f < 0 ? new HashMap<String, String>() : parse(url.substring(f + 1));
    }

    /** Query and fragment together; a fragment value wins over a query value of the same key. */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = parseQuery(url);
        params.putAll(parseFragment(url));
        return params;
    }

    public static String appendParam(String url, String key, String value) {
        int f = url.indexOf('#');
        String base = f < 0 ? url : url.substring(0, f);
        String param = key + "=" + UrlUtil.urlEncode(value, "UTF-8");
        // For url "x?a=1#f", key "k" and value "b c" this gives "x?a=1&k=b+c#f"; only the value is
        // encoded.
        return base + (base.indexOf('?') < 0 ? "?" : "&") + param + (f < 0 ? "" : url.substring(f));
    }

    private static Map<String, String> parse(String params) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : params.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                // A pair with no = maps its key to an empty string, so "a&b=" gives a="" and b="".
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A malformed escape such as %zz makes URLDecoder throw IllegalArgumentException;
                // only that pair is dropped and parsing continues.
                AmLog.d("UrlParamParser", "parse failure : %s", pair);
            }
        }
        return map;
    }
}
