/*
 * Returns the default WebView User-Agent string. On API 17 and above it uses
 * WebSettings.getDefaultUserAgent, which needs no WebView. Below that it builds the hidden
 * WebSettingsClassic class by reflection with a null WebView. If any step throws, it falls back to
 * a throwaway WebView and reads that view's settings.
 */
package jp.melvoza.game.android.ahg.base.config;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

/***
 * User-Agentの取得をWebviewが未初期化の場合でも行う
 *
 */
public class UserAgentWrapper {
    public static String getDefaultUserAgent(final Context con) {
        if (Build.VERSION.SDK_INT >= 17) {
            return WebSettings.getDefaultUserAgent(con);
        } else {
            return getUserAgent(con);
        }
    }

    /***
     * Get User-Agent
     * @param context
     * @return User-Agent
     */
    public static String getUserAgent(final Context context) {
        try {
            Class<?> webSettingsClassicClass = Class.forName("android.webkit.WebSettingsClassic");
            Class<?> webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
            Constructor<?> constructor = webSettingsClassicClass.getDeclaredConstructor(
                    Context.class, webViewClassicClass);
            constructor.setAccessible(true);
            try {
                WebSettings webSettings = (WebSettings) constructor.newInstance(
                        context, null
                );
                return webSettings.getUserAgentString();
            } finally {
                // Restores the constructor's accessibility whether newInstance succeeds or throws.
                constructor.setAccessible(false);
            }
        } catch (Exception exception) {
            // Any reflective failure, such as a class missing on this platform, ends up on this
            // fallback.
            return getUserAgentStringFromWebview(context);
        }
    }



    /**
     * User-Agentを取得する(独自実装)
     * @param context app context
     * @return user-agent
     */
    @SuppressWarnings("deprecation")
    private static String getUserAgentStringFromWebview(final Context context) {
        WebView webView = new WebView(context);
        String userAgentString = webView.getSettings().getUserAgentString();
        // The WebView exists only for this lookup, so it is destroyed as soon as the string has
        // been read.
        webView.destroy();
        return userAgentString;
    }
}
