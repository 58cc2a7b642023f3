package com.solvoria.android.sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The class loads the HTML on WebView.
 */
class WebViewLoader {
    private Context context;
    private WebViewClient webViewClient;
    private WebView webView;

    /**
     * Constructor.
     * @param context context
     * @param webViewClient WebViewClient
     */
    public WebViewLoader(Context context, WebViewClient webViewClient) {
        this.context = context;
        this.webViewClient = webViewClient;
    }

    /**
     * Load html data.
     * @param baseUrl the URL to use as the page's base URL. If null defaults to "about:blank"
     * @param data a String of data in the given encoding
     */
    public void loadData(final String baseUrl, final String data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                webView = new WebView(context);
                WebViewSetup.applyWebSettings(webView, Solvoria.getUserAgent());
                webView.setWebViewClient(webViewClient);
                webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Load the given URL
     * @param url url
     */
    public void loadUrl(final String url) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                webView = new WebView(context);
                WebViewSetup.applyWebSettings(webView, Solvoria.getUserAgent());
                webView.setWebViewClient(webViewClient);
                webView.loadUrl(url);
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
