/*
 * Logs the user out in a headless web view and reports the outcome to the Solvoria singleton under
 * the given callback id. A full logout loads the server logout URL. Otherwise an inline page
 * removes the 'tokens' entry from localStorage and then navigates to the logout success URL. The
 * WebViewClient checks each page start: a URL under the success URL, in its http or https form, is
 * parsed for an error parameter, which becomes a failure; without one, the current user is deleted
 * and success is reported. Any web view load error is reported as a failure.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.AuthorizationException;
import com.solvoria.android.sdk.common.exception.WebViewErrorException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.UrlParamParser;

import java.util.Map;

class LogoutHelper {

    private static final String LOG_TAG = "t";

    private final Context appContext;

    LogoutHelper(Context context) {
        // Only the application context is kept, so the helper holds no reference to an Activity.
        this.appContext = context.getApplicationContext();
    }

    public void logout(Solvoria solvoria, boolean allLogout, final long callbackId) {

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AmLog.d(LOG_TAG, "onPageStarted url : %s", url);
                // The dialog is dismissed before the success callback fires.
                if (handleCallbackUrl(url, callbackId)) {
                    Solvoria.getInstance().notifyDialogDismiss();
                    AmLog.d(LOG_TAG, "notifySuccess callbackId : %s", callbackId);
                    Solvoria.getInstance().notifyCallbackSuccess(callbackId, null);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                notifyFailure(new WebViewErrorException(errorCode, description, failingUrl), callbackId);
            }
        };

        WebViewLoader loader = new WebViewLoader(appContext, webViewClient);

        if (allLogout) {
            loader.loadUrl(AuthUrls.buildLogoutUrl());
        } else {
            loader.loadData(Constants.FRONTEND_SERVER_URL, LOGOUT_HTML);
        }
    }

    private boolean handleCallbackUrl(String url, long callbackId) {
        if (!url.startsWith(AuthUrls.logoutSuccessUrl) && !url.startsWith(alternateBaseUrl)) {
            return false;
        }

        Map<String, String> params = UrlParamParser.parseParams(url);

        // On an error the failure has already been reported, so returning false skips the user
        // deletion and the success callback.
        if (validateError(params, callbackId)) {
            return false;
        }

        Solvoria.getInstance().deleteCurrentUser();

        return true;
    }

    private boolean validateError(Map<String, String> params, long callbackId) {

        String error = params.get("error");

        if (error == null) {
            return false;
        }

        String errorDescription = params.get("error_description");

        AmLog.d(LOG_TAG, "validateError error : %s , error_description : %s", error, errorDescription);

        notifyFailure(new AuthorizationException(error, errorDescription), callbackId);

        return true;
    }

    private void notifyFailure(SolvoriaException e, long callbackId) {
        AmLog.d(LOG_TAG, "notifyFailure callbackId : %s %s", callbackId, e);
        Solvoria.getInstance().notifyCallbackFailure(callbackId, e);
    }

    protected static final String LOGOUT_HTML;
    private static String alternateBaseUrl;

    static {
        String baseUrl = AuthUrls.logoutSuccessUrl;

        if (baseUrl.startsWith("https://")) {
            alternateBaseUrl = baseUrl.replace("https://", "http://");
        } else {
            alternateBaseUrl = baseUrl.replace("http://", "https://");
        }

        // If removing 'tokens' throws, the script appends ?error=unknownError to the success URL,
        // and validateError turns that into an AuthorizationException. The before and after loops
        // only log localStorage contents and swallow their own errors.
        LOGOUT_HTML = "<html>" +
                "<script type=\"text/javascript\">" +
                "function clearLS() {" +
                "try {" +
                "console.log('localStorage before len:' + localStorage.length);" +
                "for (var i=0; i<localStorage.length; i++){" +
                "var k = localStorage.key(i);" +
                "console.log('localStorage before ' + k + ':' + localStorage.getItem(k));" +
                "}" +
                "}" +
                "catch(e){}" +

                "var callbackUrl = \"" + baseUrl + "\";" +
                "try{" +
                "localStorage.removeItem('tokens');" +
                "}" +
                "catch(e){" +
                "callbackUrl = callbackUrl + \"?error=unknownError\";" +
                "}" +
                "try {" +
                "console.log('localStorage after len:' + localStorage.length);" +
                "for (var i=0; i<localStorage.length; i++){" +
                "var k = localStorage.key(i);" +
                "console.log('localStorage after ' + k + ':' + localStorage.getItem(k));" +
                "}" +
                "}" +
                "catch(e){}" +

                "location.href = callbackUrl;" +
                "}" +
                "</script>" +
                "<body onload=\"clearLS()\">" +
                "logout" +
                "</body>" +
                "</html>";
    }
}
