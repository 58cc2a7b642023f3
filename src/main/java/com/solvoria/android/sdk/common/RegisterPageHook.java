/*
 * Intercepts registration URLs and deep links in the OAuth dialog's WebView and decides what the
 * fragment loads next. The hook methods return true when they consume a URL, either by loading a
 * rebuilt registration URL or by showing the register error toast. Two flags record whether the
 * main or the accounts registration page was loaded in this dialog. handleNewIntent follows a
 * returned registration link only after one of them is set, and the flags survive recreation
 * through saveInstanceState and the constructor's Bundle. When a registration page finishes
 * loading, the device's account names are injected into it with JavaScript.
 */
package com.solvoria.android.sdk.common;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.message.Messages;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.Android;

class RegisterPageHook {
    private static final String logTag = "e";

    private final AbstractOAuthDialogFragment fragment;
    private boolean ameRegisterLoaded;
    private boolean accountsLoaded;

    RegisterPageHook(AbstractOAuthDialogFragment fragment, Bundle state) {
        this.fragment = fragment;
        // Without a saved state both flags start false, so incoming registration links are refused
        // until a register page is loaded.
        if(state != null) {
            ameRegisterLoaded = state.getBoolean("is_loaded_melvoza_register", false);
            accountsLoaded = state.getBoolean("is_loaded_melvoza_accounts_register", false);
        }
    }

    static boolean handleErrorIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if(uri == null) {
            return false;
        }
        String host = uri.getHost();
        String path = uri.getPath();
        AmLog.d(logTag, "onErorrIntent host = %s , path = %s",host,path );
        // Only the /register path on this host is treated as an error and answered with a toast;
        // any other link returns false for the caller to handle.
        if ("user.service.example".equals(host) && "/register".equals(path)) {
            AmLog.d(logTag, "onErorrIntent in /register ");
            Solvoria.showToast(Messages.getRegisterErrorMessage());
            return true;
        } else {
            return false;
        }
    }

    public static void clearSession(String mailto) {
        AuthUrls.clearSession(mailto);
    }

    boolean handleNewIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if(uri == null) {
            return false;
        }
        String host = uri.getHost();
        String path = uri.getPath();
        AmLog.d(logTag, "onNewIntent host = %s , path = %s",host,path );
        // The redirect check runs only on API 16 and up; on older versions the intent goes
        // straight to the registration checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String receivedUri = uri.getScheme() + "://" +uri.getHost();
            AmLog.d(logTag, "onNewIntent : receivedUri = %s" ,receivedUri);
            if(Config.DAUTH_REDIRECT_URL.contains(receivedUri)){
                String newIntentUrl;
                Uri data = intent.getData();
                newIntentUrl = Solvoria.oAuth().getOAuthLogic().replaceCookiesAndGetParameters(fragment.getActivity(),data, Constants.DAUTH_SERVER_URL);
                fragment.loadUrl(newIntentUrl);
                return true;
            }
        }
        // The link is consumed, returning true, whenever host and path match, even when it ends in
        // the error toast.
        if (
                ("user.service.example".equals(host) && "/register".equals(path))
                        ||
                (Constants.MELVOZA_ACCOUNTS_DOMAIN.equals(host) && "/accounts/registration/app/launch".equals(path))
                ) {
            String url = uri.getQueryParameter("url");
            AmLog.d(logTag, "onNewIntent url = %s ", url);
            // The target comes from the url query parameter and must be on a trusted register
            // site; otherwise only the error toast is shown.
            if(TextUtils.isEmpty(url) || !isTrustedRegisterUrl(url)) {
                Solvoria.showToast(Messages.getRegisterErrorMessage());
                return true;
            }

            AmLog.d(logTag, "AmeRoku onNewIntent is loaded = %s", ameRegisterLoaded);
            AmLog.d(logTag, "Accounts onNewIntent is loaded = %s", accountsLoaded);
            // A link is followed only if this dialog loaded a register page earlier.
            if(!ameRegisterLoaded && !accountsLoaded) {
                Solvoria.showToast(Messages.getRegisterErrorMessage());
                return true;
            }

            fragment.loadUrl(url);
            return true;
        } else {
            return false;
        }
    }

    /** Only pages on the configured register sites, or https on the accounts domain, are loaded. */
    private static boolean isTrustedRegisterUrl(String url) {
        Uri target = Uri.parse(url);
        String site = target.getScheme() + "://" + target.getEncodedAuthority() + "/";
        // The register constants match by prefix, so they must begin with this site string; the
        // accounts domain is accepted only over https.
        return Constants.MELVOZA_REGISTER_URL.startsWith(site)
                || Constants.MELVOZA_ACCOUNTS_REGISTER_URL.startsWith(site)
                || site.equals("https://" + Constants.MELVOZA_ACCOUNTS_DOMAIN + "/");
    }

    public static void hookRegisterPageFinished(WebView view, String url) {
        AmLog.d(logTag, "hookMelvozaRegisterPageFinished()");

        // Only pages under one of the two register URLs get the injection.
        if (url == null || (!url.startsWith(Constants.MELVOZA_REGISTER_URL) && !url.startsWith(Constants.MELVOZA_ACCOUNTS_REGISTER_URL))) {
            return;
        }

        if (!Android.isAuthenticationManagerAvailable(view.getContext())) {
            return;
        }
        // Each account name is used as a mail address; with no accounts, nothing is injected.
        Account[] accounts = Android.getAccountsByType(view.getContext().getApplicationContext());
        if (accounts == null || accounts.length == 0) {
            return;
        }
        String[] mailAddresses = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            mailAddresses[i] = accounts[i].name;
        }
        injectMailAddresses(view, mailAddresses);
    }

    private static void injectMailAddresses(WebView view, String[] mailAddresses) {
        StringBuilder func = new StringBuilder(200);

        // Generate hook js of injecting mail addresses
        func.append("(function(){try{setMailAddress([");
        for (int i = 0; i < mailAddresses.length; i++) {
            // Escape so that an address cannot break out of the JS string literal
            String escaped = mailAddresses[i].replace("\\", "\\\\").replace("'", "\\'");
            // The first address gets no leading comma, so the addresses a and b yield ['a','b'].
            func.append(i > 0 ? ",'" : '\'').append(escaped).append('\'');
        }
        // The try/catch keeps a page without setMailAddress from raising a script error.
        func.append("])}catch(e){}})();");

        // Execute the js for injecting
        String func_js = func.toString();
        // Runs the script in the current page through a javascript: URL.
        view.loadUrl("javascript:" + func_js);
    }

    boolean hookRegisterUrl(String url) {
        AmLog.d(logTag, "hookMelvozaRegisterUrl url = %s",url);
        if(! AuthUrls.isRegisterUrl(url)) {
            return false;
        }

        String registerUrl = AuthUrls.buildMelvozaRegisterUrl();
        // A URL already equal to the built register URL is not loaded again; the error toast is
        // shown and the URL is still consumed.
        if (registerUrl.equals(url)) {
            Solvoria.showToast(Messages.getRegisterErrorMessage());
            return true;
        } else {
            fragment.loadUrl(registerUrl);
            // Marks the main register page as loaded so that later registration links are
            // accepted.
            ameRegisterLoaded = true;
            return true;
        }
    }

    void saveInstanceState(Bundle state) {
        // These keys must match the ones read in the constructor.
        state.putBoolean("is_loaded_melvoza_register", ameRegisterLoaded);
        state.putBoolean("is_loaded_melvoza_accounts_register", accountsLoaded);
    }

    boolean hookAccountsRegisterUrl(String url) {
        AmLog.d(logTag, "hookMelvozaAccountsRegisterUrl url = %s",url);
        if(! AuthUrls.isAccountsRegisterUrl(url)) {
            return false;
        }

        // Follows the same pattern as hookRegisterUrl, but the rebuilt URL is derived from the
        // incoming one and success sets the accounts flag.
        String registerUrl = AuthUrls.buildRegisterUrlWithState(url);
        if (registerUrl.equals(url)) {
            Solvoria.showToast(Messages.getRegisterErrorMessage());
            return true;
        } else {
            fragment.loadUrl(registerUrl);
            accountsLoaded = true;
            return true;
        }
    }

    boolean hookRegisterCompleteUrl(SsoLoginFlow mLogin, String url) {
        AmLog.d(logTag, "hookMelvozaRegisterCompleteUrl url = %s",url);

        if(! AuthUrls.isRegisterCompleteUrl(url)) {
            return false;
        }
        // Completing registration restarts the login flow from its start URL.
        mLogin.loadStartUrl();
        return true;
    }

    boolean hookAccountsRegisterCompleteUrl(SsoLoginFlow mLogin, String url) {
        AmLog.d(logTag, "hookMelvozaAccountsRegisterCompleteUrl url = %s",url);
        if(! AuthUrls.isAccountsRegisterCompleteUrl(url)) {
            return false;
        }
        mLogin.loadStartUrl();
        return true;
    }

    public void loadRegisterPage() {
        fragment.loadUrl(AuthUrls.buildMelvozaRegisterUrl());
        ameRegisterLoaded = true;
    }
}
