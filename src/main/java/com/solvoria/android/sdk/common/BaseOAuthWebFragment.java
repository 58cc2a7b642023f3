/*
 * Drives a logout flow inside the parent dialog's WebView. Subclasses load either the logout URL
 * or a bundled logout HTML page. A redirect back to the logout-success URL or the frontend URL
 * ends the flow, and if its query carries no error the current user is deleted. onActivityCreated
 * keeps a copy of the success URL with the opposite scheme, so handleRedirectUrl accepts both
 * forms.
 */
package com.solvoria.android.sdk.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.UrlParamParser;

import java.util.Map;

abstract class BaseOAuthWebFragment extends AbstractOAuthDialogFragment {

    public static final String LOG_TAG = "a";
    private String currentUrl;

    protected void loadStartUrl() {
        WebView webView = getWebView();
        webView.loadUrl(AuthUrls.buildLogoutUrl());
    }

    protected void loadHtmlPage() {
        WebView webView = getWebView();
        webView.loadDataWithBaseURL(Constants.FRONTEND_SERVER_URL, LogoutHelper.LOGOUT_HTML, "text/html", "UTF-8", null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 同じURLの逆スキーム版も受け付ける
        currentUrl = AuthUrls.logoutSuccessUrl;
        if (currentUrl.startsWith("https://")) {
            currentUrl = currentUrl.replace("https://", "http://");
        } else if (currentUrl.startsWith("http://")){
            currentUrl = currentUrl.replace("http://", "https://");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AmLog.d(LOG_TAG, "shouldOverrideUrlLoading url:" + url);

        // Once the parent's stop flag is set, every navigation is blocked; otherwise returning
        // false lets the WebView load the URL itself.
        if( mIsStopLoading ) {
            AmLog.d(LOG_TAG, "shoudOverrideUrlLoading : stopLoading");
            return true;
        }
        return false;
    }

    protected boolean handleRedirectUrl(String url) {
        // ログアウト完了、キャンセルしたらdismissで閉じる
        dismiss();

        if (url.startsWith(AuthUrls.logoutSuccessUrl)
                || url.startsWith(Constants.FRONTEND_SERVER_URL)
                || url.startsWith(currentUrl)) {
            Map<String, String> urlParams = UrlParamParser.parseQuery(url);
            // An error in the query returns false and leaves the current user in place.
            if (validateError(urlParams)) {
                return false;
            }

            Solvoria.getInstance().deleteCurrentUser();
            return true;
        }
        return false;
    }
}
