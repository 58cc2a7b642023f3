/*
 * Builds the WebView user agent from three parts: the platform default, then the configured
 * USER_AGENT with ${versionName} replaced, then the app and SDK tokens.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.util.PackageUtils;

class UserAgentBuilder {

    public static String buildUserAgent(Context context) {
        // A temporary WebView supplies the default agent and is destroyed at once. For version
        // 2.3, the tail reads "CaWebApp/1.1 (<scheme>;2.3;ja) AmbSdk/1.1 (<sdk version>)".
        WebView initialWebView = new WebView(context);
        WebSettings settings = initialWebView.getSettings();
        StringBuilder uaBuilder = new StringBuilder(settings.getUserAgentString());
        initialWebView.destroy();
        String ua = Config.USER_AGENT;
        if(!TextUtils.isEmpty(ua)) {
            uaBuilder.append(' ');
            if(ua.contains("${versionName}")) {
                uaBuilder.append(ua.replace("${versionName}", PackageUtils.getVersionName(context)));
            } else {
                uaBuilder.append(ua);
            }
        }
        uaBuilder.append(" CaWebApp/1.1 (").append(AuthUrls.buildAppScheme()).append(';').append(PackageUtils.getVersionName(context)).append(";ja)");
        uaBuilder.append(" AmbSdk/1.1 (").append(Solvoria.getSdkVersion()).append(')');

        return uaBuilder.toString();
    }
}
