/*
 * Routes the cookies of java.net connections through WebView's cookie store instead of the
 * inherited store. put copies Set-Cookie headers into the WebView store, and get reads a Cookie
 * header back from it, so HTTP calls and WebViews share one set of cookies.
 */
package com.solvoria.android.sdk.common.http;

import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection の Cookie を WebView の CookieManager と共有します。
 */
class WebkitCookieManagerProxy extends CookieManager {

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		if (uri == null || responseHeaders == null) {
			return;
		}
		android.webkit.CookieManager webkit = android.webkit.CookieManager.getInstance();
		for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
			// Header names are compared without regard to case; the null key that some connections
			// use for the status line matches neither name.
			if ("Set-Cookie".equalsIgnoreCase(e.getKey()) || "Set-Cookie2".equalsIgnoreCase(e.getKey())) {
				for (String value : e.getValue()) {
					webkit.setCookie(uri.toString(), value);
				}
			}
		}
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
		String cookie = uri == null ? null : android.webkit.CookieManager.getInstance().getCookie(uri.toString());
		// A null URI, or a URI with no cookies, gives an empty map, so no Cookie header is added.
		if (TextUtils.isEmpty(cookie)) {
			return Collections.emptyMap();
		}
		return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
	}
}
