/*
 * Drives a login inside the web view of an AuthDialogFragment, choosing between a plain start URL
 * and two single sign-on routes. startLogin either loads the start URL or, when SSO is enabled and
 * not skipped, takes one of two routes: a ticket from the official app, or a browser SSO. The
 * browser SSO sets a client-key cookie, loads an SSO page and arms a 10-second fallback, and
 * hookSsoLogin then hands off to an external browser. The hook methods each test one kind of URL
 * and return whether they took over; together they move the flow through user check, token
 * redirect, userinfo and optional bootstrap association to a success or failure callback.
 * onNewIntent accepts the browser's return, which can only be decrypted with the clientKey set
 * earlier by startBrowserSso on this same instance.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.solvoria.android.sdk.common.dto.BootstrapStatus;
import com.solvoria.android.sdk.common.dto.ErrorObject;
import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.dto.SsocodeResponse;
import com.solvoria.android.sdk.common.dto.SsolgResponse;
import com.solvoria.android.sdk.common.dto.UserinfoObject;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AlertHelper;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.BrowserUtils;
import com.solvoria.android.sdk.common.util.ErrorParser;
import com.solvoria.android.sdk.common.util.UrlParamParser;

import java.util.Map;

class SsoLoginFlow {

    public static final String LOG_TAG = "q";

    private final AuthDialogFragment loginView;
    final Context context;
    private final SsoTicketManager ticketManager;
    private final String startUrl;
    private final boolean skipSso;
    /**
     * True from startSsoLogin until loadStartUrl or the change-user hook clears it. While true, an
     * empty token redirect means an SSO retry rather than a user change, and a ticket fetch may
     * follow login.
     */
    private boolean ssoInProgress;
    /**
     * Set from outside through setRegister and OR-ed into Result.isRegister, so it wins even when
     * the caller passes false.
     */
    private boolean registerFlag;
    /**
     * Written on the worker thread in startBrowserSso and read on the main thread in
     * handleSsoScheme. While it is null, an incoming SSO scheme falls back to web login.
     */
    private String clientKey;
    /**
     * Guard for the timeout task: once it is true the pending fallback does nothing, which is how
     * markSsoTimedOut cancels it.
     */
    private boolean ssoTimedOut;

    SsoLoginFlow(AuthDialogFragment loginView, String startUrl, boolean skipSso) {
        // getActivity() is null when the fragment is not attached, so the flow must be built from
        // an attached fragment.
        this.context = loginView.getActivity();
        this.loginView = loginView;
        this.startUrl = startUrl;
        this.skipSso = skipSso;
        this.ticketManager = new SsoTicketManager(context, Solvoria.getInstance());
    }

    private void startSsoLogin() {
        ssoInProgress = true;

        loginView.showLoading();

        boolean isBrowserSso = true;

        // The ticket route is taken only when the official app is installed and
        // isOfficialAppSigned reports false; every other case uses browser SSO.
        if (OfficialAppChecker.isOfficialInstalled(context)
                && !OfficialAppChecker.isOfficialAppSigned(context)) {
            isBrowserSso = false;
        }

        AmLog.d(LOG_TAG, "startSsoLogin isBrowserSso = %s(isOfficialInstalled = %s, isOfficial = %s)",
                isBrowserSso, OfficialAppChecker.isOfficialInstalled(context),
                OfficialAppChecker.isOfficialAppSigned(context));

        if (isBrowserSso) {
            startBrowserSso();
        } else {
            ticketManager.getTicketAsync(new SsoTicketManager.TicketCallback() {
                @Override
                public void onSuccess(final String ticket) {
                    AmLog.d(LOG_TAG, "startSsoLogin success.");

                    // An empty ticket is not an error: loading is hidden and browser SSO is tried
                    // instead.
                    if (TextUtils.isEmpty(ticket)) {
                        AmLog.d(LOG_TAG, "Ticket is empty. Call browser SSO.");
                        loginView.hideLoading();
                        startBrowserSso();

                    } else {
                        // The ticket is saved first (the success log says into a cookie), and only
                        // then is user/check loaded; hookUserCheck handles its answer.
                        ticketManager.saveTicketAsync(ticket, new SsoTicketManager.TicketCallback() {
                            @Override
                            public void onSuccess(String arg) {
                                AmLog.d(LOG_TAG, "Set ticket in cookie success. Loading user/check.");
                                loginView.hideLoading();
                                loginView.loadUrl(AuthUrls.buildUserCheckUrl());
                            }

                            @Override
                            public void onFailure(Exception e) {
                                loginView.hideLoading();
                                AlertHelper.show(context, ErrorMessages.getSsoFailureMessage());
                                notifyLoginFailure(new SolvoriaException("saveTicket failure.", e));
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    loginView.hideLoading();

                    // A SecurityException shows the invalid-app dialog and returns without a
                    // failure callback. Other errors show an alert and report failure.
                    if (e instanceof SecurityException) {
                        loginView.showInvalidAppDialog();
                        return;
                    }

                    AlertHelper.show(context, ErrorMessages.getSsoFailureMessage());
                    notifyLoginFailure(new SolvoriaException("startSsoLogin failure.", e));
                }
            });
        }
    }

    // Falls back to the start URL unless the browser SSO answers within 10 seconds.
    private void scheduleTimeout() {
        // The flag is cleared on each schedule so the new task can fire. The posted task is never
        // removed from the handler, so cancelling works only through this flag.
        ssoTimedOut = false;
        Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (!ssoTimedOut) {
                    ssoTimedOut = true;
                    loadStartUrl();
                }
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so that loadStartUrl touches the web view on the UI thread.
        handler.postDelayed(timeoutTask, 10000);
    }

    private void startBrowserSso() {
        if (!Config.BROWSER_SSO_ENABLE) {

            loadStartUrl();

        } else {

            // Key generation and cookie setup run on a new thread. The web view load is posted
            // back to the main thread, and the 10-second timer starts only after that load is
            // issued.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    clientKey = CryptoHelper.generateRandomKeyHex();
                    AmLog.d(LOG_TAG, "ClientKey = %s", clientKey);

                    CookieHelper.setCookies(context, CryptoHelper.buildRequestParams(clientKey));

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loginView.loadUrl(AuthUrls.buildDssoTopUrl(startUrl));
                            scheduleTimeout();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Returns true as soon as the URL matches, before sso/_lg answers. The returned URL is opened
     * in an external browser; a failed call, or no browser to open it, falls back to web login
     * with an alert.
     */
    boolean hookSsoLogin(String url) {
        if (!AuthUrls.isSsoLoginUrl(url)) {
            return false;
        }
        AmLog.d(LOG_TAG, "hookDSsoLogin url = " + url);
        loginView.showLoading();

        Solvoria.internalApi().ssolg(new AsyncResponseListener<SsolgResponse>() {
            @Override
            public void onSuccess(SsolgResponse result, Response response) {
                loginView.hideLoading();
                AmLog.d(LOG_TAG, "sso/_lg url = %s", result.url);
                if (!BrowserUtils.tryOpenBrowser(context, result.url)) {
                    fallbackToWebLogin();
                }
            }

            @Override
            public void onFailure(HttpRequestException e) {
                loginView.hideLoading();
                AmLog.d(LOG_TAG, "sso/_lg failure. ", e);
                fallbackToWebLogin();
            }
        });

        return true;
    }

    boolean hookSsoChangeUser(String url) {

        // Every URL is logged here, including ones that are not change-user URLs.
        AmLog.d(LOG_TAG, "hookSsoChangeUser url = " + url);

        if (!AuthUrls.isChangeUserUrl(url)) {
            return false;
        }

        // The flag is cleared before the ticket is removed, so a later empty redirect is treated
        // as a user change. If ticket removal fails, nothing is loaded and the web view stays
        // where it was.
        ssoInProgress = false;

        ticketManager.removeTicketAsync(new SsoTicketManager.TicketCallback() {
            @Override
            public void onSuccess(String arg) {
                loginView.loadUrl(AuthUrls.buildDefaultAuthorizeUrl());
            }

            @Override
            public void onFailure(Exception e) {
            }
        });

        return true;
    }

    /**
     * Handled only when both isAuthenticated and isApproved are present; isApproved is parsed for
     * the log but does not pick the branch. For ?isAuthenticated=true&isApproved=false the start
     * URL is loaded. Any value other than a case-insensitive true counts as false and starts
     * browser SSO.
     */
    boolean hookUserCheck(String url) {
        Map<String, String> params = UrlParamParser.parseParams(url);
        boolean handled = false;
        if (params.containsKey("isAuthenticated") && params.containsKey("isApproved")) {
            handled = true;
            boolean isAuthenticated = Boolean.parseBoolean(params.get("isAuthenticated"));
            boolean isApproved = Boolean.parseBoolean(params.get("isApproved"));
            AmLog.d(LOG_TAG, "hookUserCheck isAuthenticated = %s, isApproved = %s", isAuthenticated, isApproved);

            if (isAuthenticated) {
                loginView.loadUrl(startUrl);
            } else {
                startBrowserSso();
            }
        }
        return handled;
    }

    void startLogin() {
        if (Config.SSO_ENABLE && !skipSso) {
            startSsoLogin();
        } else {
            loadStartUrl();
        }
    }

    /**
     * Clears ssoInProgress first, so redirects after this point follow the non-SSO branches.
     */
    public void loadStartUrl() {
        ssoInProgress = false;
        loginView.loadUrl(startUrl);
    }

    boolean hookSsoCallbackUrl(String url) {
        if (!AuthUrls.isSsoChangeUserUrl(url)) {
            return false;
        }
        loadStartUrl();
        return true;
    }

    void onActivityReady(FragmentActivity activity) {
        if (Config.SSO_ENABLE) {
            // Nothing to prepare here.
        }
    }

    boolean onNewIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        Uri uri = intent.getData();
        if (null == uri) {
            return false;
        }

        String host = uri.getHost();
        String path = uri.getPath();

        AmLog.d(LOG_TAG, "onNewIntent : host = %s , path = %s", host, path);

        if ("authorize".equals(host) && "/sso_browser".equals(path)) {
            String token = uri.getQueryParameter("token");
            String sig = uri.getQueryParameter("sig");
            handleSsoScheme(token, sig);
            return true;
        }

        // Only the scheme and host are rebuilt, and contains is a substring test, so a configured
        // redirect URL with a path still matches. The Google OAuth continuation runs, but the
        // method still returns false.
        StringBuilder sb = new StringBuilder();
        sb.append(uri.getScheme()).append("://").append(uri.getHost());

        String receivedUri = sb.toString();

        AmLog.d(LOG_TAG, "onNewIntent : receivedUri = %s", receivedUri);

        if (Config.DAUTH_REDIRECT_URL.contains(receivedUri)) {
            Solvoria.oAuth().getOAuthLogic().continueGoogleOAuth(context, intent.getData());
        }

        return false;
    }

    /**
     * Consumes the first-boot flag and reports success. isRegister is true if either the argument
     * or registerFlag is true.
     */
    void notifyLoginSuccess(boolean register) {
        consumeFirstBootFlag();
        Result result = new Result();
        result.isRegister  = register || registerFlag;
        loginView.notifySuccess(result);
    }

    /**
     * Shows the alert first, then reloads the start URL, which also clears ssoInProgress.
     */
    void fallbackToWebLogin() {
        AlertHelper.show(context, ErrorMessages.getLoginFailureMessage());
        loadStartUrl();
    }

    void markSsoTimedOut() {
        ssoTimedOut = true;
    }

    void notifyLoginFailure(SolvoriaException exception) {
        loginView.notifyFailure(exception);
    }

    void setRegister(boolean register) {
        this.registerFlag = register;
    }

    boolean isRegister() {
        return registerFlag;
    }

    /**
     * With an empty fragment the method reloads and returns false. During SSO it resets cookies
     * and retries the start URL with type=sso_browser; otherwise it clears all cookies and opens
     * the authorize base URL. With parameters it returns true, and the outcome arrives later
     * through the userinfo callbacks.
     */
    boolean hookRedirectUrl(String url) {

        if (AuthUrls.isRedirectUrl(url)) {
            AmLog.d(LOG_TAG, "hookRedirectUrl url = " + url);
            Map<String, String> params = UrlParamParser.parseFragment(url);
            if (null == params || params.size() == 0) {
                if (ssoInProgress) {
                    CookieHelper.resetCookies(context);
                    loginView.loadUrl(UrlParamParser.appendParam(startUrl, "type", "sso_browser") );
                    return false;
                }
                AmLog.d(LOG_TAG, "hookRedirectUrl change melvoza user.");
                CookieHelper.clearAllCookies(context);
                loginView.loadUrl(AuthUrls.getAuthorizeBaseUrl());
                return false;
            }

            if (AmLog.isLoggable()) {
                logParams(params);
            }

            // validateError reports any error in the fragment itself, so returning true here stops
            // processing.
            if (loginView.validateError(params)) {
                return true;
            }

            String accessToken = params.get("access_token");

            if (TextUtils.isEmpty(accessToken)) {
                notifyLoginFailure(new UnauthorizedException("Could not get an access_token Parameter."));
                return true;
            }

            String refreshToken = params.get("refresh_token");
            long expiresIn = OAuthToken.computeExpire(params.get("expires_in"));

            AmLog.d(LOG_TAG, "onHookRedirectUrlLLL accessToken : %s", accessToken);
            // The token is stored before connect/userinfo is called. It is deleted again if that
            // call returns null or fails for any reason other than auth.notRegistered.
            Solvoria.getInstance().setOAuthToken(new OAuthToken(accessToken, refreshToken, expiresIn));

            Solvoria.internalApi().connectUserinfo(new AsyncResponseListener<UserinfoObject>() {
                @Override
                public void onSuccess(UserinfoObject result, Response response) {
                    if (result == null) {
                        Solvoria.getInstance().deleteOAuthToken();
                        notifyLoginFailure(new UnauthorizedException("connect/userinfo response is null!"));
                        return;
                    }
                    Solvoria.getInstance().setLoginUserId(result.sub);

                    // A remote ticket is fetched when this app passes the signature check, or when
                    // SSO is in progress and the official app is installed.
                    if (OfficialAppChecker.isOfficialAppSigned(context)
                            || (ssoInProgress && OfficialAppChecker.isOfficialInstalled(context))) {
                        ticketManager.fetchAndSaveRemoteTicket();
                    }

                    AmLog.d(LOG_TAG, "onHookRedirectUrl request connect/userinfo response : %s", result);

                    // With automatic bootstrap, success waits for the bootstrap status and any
                    // association; register is passed as false here.
                    if (Config.BOOTSTRAP_AUTO_EXECUTE) {
                        checkBootstrapStatus(false);
                    } else {
                        notifyLoginSuccess(false);
                    }
                }

                @Override
                public void onFailure(HttpRequestException e) {
                    ErrorObject errorObject = ErrorParser.parseError(e);
                    // For auth.notRegistered the token is kept and the registration page is loaded
                    // instead of reporting failure.
                    if (errorObject != null
                            && "auth.notRegistered".equals(errorObject.getCode())) {
                        loginView.loadUrl(AuthUrls.buildRegisterUrl());
                        AmLog.d(LOG_TAG, "auth.notRegistered and loadUrl #register.");
                    } else {
                        Solvoria.getInstance().deleteOAuthToken();
                        notifyLoginFailure(new SolvoriaHttpException(e));
                    }
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Unlike notifyLoginSuccess, this reports success without a Result.
     */
    void notifyLoginDone() {
        consumeFirstBootFlag();
        loginView.notifySuccess();
    }

    /**
     * The URL is not inspected and the method always returns true. It reports success with
     * register set to true, after the bootstrap check when that runs automatically.
     */
    boolean hookBootstrapUrl(String url) {
        if (Config.BOOTSTRAP_AUTO_EXECUTE) {
            checkBootstrapStatus(true);
        } else {
            notifyLoginSuccess(true);
        }

        return true;
    }

    private void handleSsoScheme(String token, String sig) {
        AmLog.d(LOG_TAG, "hookDSsoScheme : token = %s sig = %s", token, sig);

        // Each early exit calls fallbackToWebLogin. Loading is shown only after token and sig are
        // known to be present, so only the later exits hide it.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(sig)) {
            fallbackToWebLogin();
            return;
        }

        loginView.showLoading();

        String key = CryptoHelper.getAppInfo5();
        AmLog.d(LOG_TAG, "key = %s", key);

        // The token can be decrypted only with both the app key and the clientKey generated by
        // startBrowserSso on this instance.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(clientKey)) {
            loginView.hideLoading();
            fallbackToWebLogin();
            return;
        }

        String t = CryptoHelper.decryptString(token, key, clientKey);
        AmLog.d(LOG_TAG, "t = %s", t);

        if (TextUtils.isEmpty(t)) {
            loginView.hideLoading();
            fallbackToWebLogin();
            return;
        }

        Solvoria.internalApi().ssocode(t, sig, new AsyncResponseListener<SsocodeResponse>() {
            @Override
            public void onSuccess(SsocodeResponse result, Response response) {
                loginView.hideLoading();
                AmLog.d(LOG_TAG, "sso/_code hand_stamp = %s", result.hand_stamp);

                // An empty hand_stamp means no bridge URL can be built, so the flow falls back to
                // web login.
                if (TextUtils.isEmpty(result.hand_stamp)) {
                    fallbackToWebLogin();
                } else {
                    loginView.loadUrl(AuthUrls.buildBridgeUrl(result.hand_stamp));
                }
            }

            @Override
            public void onFailure(HttpRequestException e) {
                loginView.hideLoading();
                AmLog.d(LOG_TAG, "sso/_code failure. ", e);
                fallbackToWebLogin();
            }
        });

    }

    /**
     * An empty fragment during SSO returns false with no action; outside SSO, cookies are cleared
     * and the authorize base URL is loaded. A fragment with neither access_token nor code finishes
     * through notifyLoginDone. If either is present, the method returns false and leaves the URL
     * to the caller.
     */
    boolean hookConnectCallbackUrl(String url) {
        if (AuthUrls.isConnectCallbackUrl(url)) {
            AmLog.d(LOG_TAG, "hookConnectCallbackUrl url = " + url);
            Map<String, String> params = UrlParamParser.parseFragment(url);
            if (null == params || params.size() == 0) {
                if (ssoInProgress) return false;
                AmLog.d(LOG_TAG, "hookConnectCallbackUrl change melvoza user.");
                CookieHelper.clearAllCookies(context);
                loginView.loadUrl(AuthUrls.getAuthorizeBaseUrl());
                return false;
            }

            if (AmLog.isLoggable()) {
                logParams(params);
            }

            if (loginView.validateError(params)) {
                return true;
            }

            String accessToken = params.get("access_token");
            String code = params.get("code");

            if (TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(code)) {
                AmLog.d(LOG_TAG, "onHookConnectCallbackUrl url : %s", url);
                notifyLoginDone();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Logs every fragment parameter, tokens included; its callers invoke it only when
     * AmLog.isLoggable() is true.
     */
    private void logParams(Map<String, String> params) {
        for (Map.Entry<String, String> val : params.entrySet()) {
            AmLog.d(LOG_TAG, "key : %s , value : %s",
                    val.getKey(), val.getValue());
        }
    }

    private void checkBootstrapStatus(boolean register) {
        Solvoria.internalApi().bootstrapStatus(new BootstrapStatusListener(this, register));
    }

    /**
     * Chains the bootstrap calls. An unassociated status triggers an associate request with the
     * frm_id before success is reported. Any other status, including a null result, reports
     * success at once, and any HTTP failure is reported as a SolvoriaHttpException.
     */
    class BootstrapStatusListener implements AsyncResponseListener<BootstrapStatus> {

        final SsoLoginFlow flow;
        final boolean register;

        BootstrapStatusListener(SsoLoginFlow flow, boolean register) {
            super();
            this.flow = flow;
            this.register = register;
        }

        @Override
        public void onSuccess(BootstrapStatus result, Response response) {
            if (result != null && result.unassociated) {
                String frmId = BootstrapSchemeHandler.getFrmId(flow.context);
                AmLog.d(LOG_TAG, "bootstrap param frm_id : %s", frmId);
                Solvoria.internalApi().bootstrapAssociate(frmId, new BootstrapAssociateListener(this));
            } else {
                flow.notifyLoginSuccess(register);
            }
        }

        @Override
        public void onFailure(HttpRequestException e) {
            flow.notifyLoginFailure(new SolvoriaHttpException(e));
        }

        /**
         * Reaches the flow and the register flag through its parent listener.
         */
        class BootstrapAssociateListener implements AsyncResponseListener<String> {

            private final BootstrapStatusListener parent;

            BootstrapAssociateListener(BootstrapStatusListener parent) {
                super();
                this.parent = parent;
            }

            @Override
            public void onSuccess(String result, Response response) {
                parent.flow.notifyLoginSuccess(parent.register);
            }

            @Override
            public void onFailure(HttpRequestException e) {
                AmLog.d(LOG_TAG, "associate Api erorr : %s", e);
                parent.flow.notifyLoginFailure(new SolvoriaHttpException(e));
            }
        }
    }

    /**
     * Called only from the two success paths, so the first-boot flag is consumed on success and
     * never on failure.
     */
    private void consumeFirstBootFlag() {
        SessionLogic.consumeFirstBoot();
    }

    void onLoginError(SolvoriaException exception) {
        // The failure is delivered first. The browser is closed only when hosted by
        // SolvoriaOAuthActivity.
        notifyLoginFailure(exception);
        FragmentActivity activity = loginView.getActivity();
        if (activity instanceof SolvoriaOAuthActivity) {
            BrowserUtils.closeBrowser(activity);
        }
    }
}
