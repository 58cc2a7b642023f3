package com.solvoria.android.sdk.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * URL の組み立てを補助します。
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /** Null for a null value or an unknown charset. */
    public static String urlEncode(String value, String charset) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** "k1=v1&k2=v2", keys and values encoded; a null value gives "k=". */
    public static String convertMapToQueryString(Map<String, String> map, String charset) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = urlEncode(e.getValue(), charset);
            sb.append(urlEncode(e.getKey(), charset)).append('=').append(value == null ? "" : value);
        }
        return sb.toString();
    }
}
