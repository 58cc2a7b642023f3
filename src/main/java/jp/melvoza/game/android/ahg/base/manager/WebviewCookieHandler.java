/*
 * Bridges java.net cookie handling to the WebView's CookieManager so that HTTP connections and
 * WebViews share one cookie store. get() returns the WebView's cookie string for a URI as a single
 * "Cookie" header, and put() copies each Set-Cookie or Set-Cookie2 response header value back into
 * the WebView store.
 */
package jp.melvoza.game.android.ahg.base.manager;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView用のCookieManagerとのsync用CookieManager。
 * WebViewとHttpConnectionで同一セッションが貼れる
 *
 */
public final class WebviewCookieHandler extends CookieHandler {

    private CookieManager webviewCookieManager = CookieManager.getInstance();

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        String url = uri.toString();
        // getCookie returns one string with every cookie for the URL; a null result becomes "", so
        // a Cookie header with an empty value is still returned.
        String cookie = webviewCookieManager.getCookie(url);

        if (cookie == null) {
            cookie = "";
        }
        Map<String, List<String>> stringListMap = new HashMap<>();

        stringListMap.put("Cookie", Arrays.asList(cookie));
        return stringListMap;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        String url = uri.toString();
        for (String headerKey : responseHeaders.keySet()) {
            // Header names are compared case-insensitively; a null key, which HttpURLConnection
            // uses for the status line, is skipped.
            if (headerKey == null ||
                    (!headerKey.equalsIgnoreCase("Set-Cookie") && !headerKey.equalsIgnoreCase("Set-Cookie2"))) {
                continue;
            }
            // cookieがリストの場合のfor文
            for (String headerValue : responseHeaders.get(headerKey)) {
                // Each header value is stored separately against the request URL.
                webviewCookieManager.setCookie(url, headerValue);
            }
        }
    }
}
