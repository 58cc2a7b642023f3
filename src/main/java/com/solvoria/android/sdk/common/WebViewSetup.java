/*
 * Configures a WebView for the SDK's pages: no scrollbars, the given user agent, JavaScript with
 * automatic window opening, DOM storage, default caching, and a wide, zoomed-out viewport.
 */
package com.solvoria.android.sdk.common;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.WebSettingsHelper;

public final class WebViewSetup {

    private static final String logTag = "h0";

    @SuppressLint("SetJavaScriptEnabled")
    public static void applyWebSettings(WebView webView, String userAgent) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        final WebSettings s = webView.getSettings();
        s.setUserAgentString(userAgent);
        AmLog.d(logTag, "UserAgent = %s", userAgent);
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setDomStorageEnabled(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        // Runs last, so any setting it changes overrides the values set above.
        WebSettingsHelper.apply(s);
    }

}
