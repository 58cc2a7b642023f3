package com.solvoria.android.sdk.common.util;

import android.os.Build;
import android.webkit.WebSettings;

/**
 * 認証画面の WebView に共通の設定です。
 */
public final class WebSettingsHelper {

    private WebSettingsHelper() {
    }

    /** Auth pages may mix http and https resources; no file access from them. */
    public static void apply(WebSettings settings) {
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
