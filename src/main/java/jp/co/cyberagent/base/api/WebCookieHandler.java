/*
 * Lets the OkHttp client store and send cookies through Android's WebView CookieManager, so HTTP
 * calls and WebViews share one cookie store. put saves the Set-Cookie values found in responses,
 * and get supplies the Cookie header for outgoing requests.
 */
package jp.co.cyberagent.base.api;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WebCookieHandler extends CookieHandler {
	
	// Tag
	private static final String TAG = "j";
	
	// Fields
    private CookieManager cookieManager;
    
    // Constructor
	public WebCookieHandler() {
		this.cookieManager = CookieManager.getInstance();
	}
    
    @Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // Null input is quietly ignored here, while get throws for a null URI.
        if (uri == null || responseHeaders == null) {
            return;
        }

        String url = uri.toString();
        for (String headerKey : responseHeaders.keySet()) {
            // Header names are matched case-insensitively, and both the Set-Cookie and Set-Cookie2
            // forms are stored.
            if ((headerKey != null) &&
            	(headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie"))) {
                // Save cookies into existing URI.
                List<String> headerValues = responseHeaders.get(headerKey);
                for (String headerValue : headerValues) {
                	// Each value is stored against the full request URL string.
                	cookieManager.setCookie(url, headerValue);
                }
            }
        }
    }

	@Override
	public Map<String, List<String>> get(URI uri,
			Map<String, List<String>> requestHeaders) throws IOException {
		
		if (uri == null) {
            throw new IOException("uri is null.");
        }

        String url = uri.toString();
        
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        // Returns an empty map when no cookie is stored; otherwise it returns one Cookie entry
        // holding the manager's whole cookie string.
        String cookie = cookieManager.getCookie(url);
        if (cookie != null) {
            map.put("Cookie", Arrays.asList(cookie));
        }
        
        return map;
    }
}
