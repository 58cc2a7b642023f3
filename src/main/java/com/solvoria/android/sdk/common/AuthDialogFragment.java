/*
 * Runs a login dialog built on a WebView. On first creation it reads its arguments and does one of
 * three things: opens a register page, starts an SSO login, or shows a logout dialog whose success
 * callback then starts the login. Each page start and URL override goes through a fixed chain of
 * checks: the OAuth logic's custom-tab interceptor, then the SsoLoginFlow hooks, then the
 * RegisterPageHook hooks, then the store and callback URL checks. The first check that claims the
 * URL ends the chain. A custom tab helper is built on attach and released on detach and on each
 * new intent. Its close events become login errors on the flow. The flow and the hook are created
 * in onActivityCreated, so the WebView and key callbacks depend on that having run first.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.CancelAuthorizationException;
import com.solvoria.android.sdk.common.exception.SsoInvalidAppException;
import com.solvoria.android.sdk.common.exception.UnsupportedChromeVersionException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.CookieUtil2;

public class AuthDialogFragment extends AbstractOAuthDialogFragment {
    public static final String logTag = "p";

    /**
     * Stays null until onActivityCreated. The page, key and custom-tab callbacks below dereference
     * it without a check.
     */
    private SsoLoginFlow webController;
    private RegisterPageHook navigationHandler;

    /**
     * Only created on JELLY_BEAN and later. On older devices it stays null, and that null is
     * passed to interceptUrl.
     */
    private CustomTabsLauncher customTabHelper;

    /**
     * Called from onDetach and handleNewIntent. It does nothing on older API levels or before
     * setupCustomTab has built the helper.
     */
    private void closeCustomTab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (customTabHelper != null) {
                customTabHelper.release();
            }
        }
    }

    /**
     * Shows the support-mail dialog and reports an SsoInvalidAppException straight through the
     * parent's notifyFailure.
     */
    void showInvalidAppDialog() {
        SupportMailDialogFragment.newInstance().show(getFragmentManager(), SupportMailDialogFragment.TAG);
        super.notifyFailure(new SsoInvalidAppException("SSO login : invalid application signature."));
    }

    @Override
    void notifyFailure(SolvoriaException th) {
        super.notifyFailure(th);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Bundle args = getArguments();

        // Each flag defaults to false when the caller left it out of the arguments.
        boolean logout = args.getBoolean("with_logout", false);
        boolean disableSso = args.getBoolean("disable_sso", false);
        boolean isMelvozaRegister = args.getBoolean("is_melvoza_register", false);

        // Receives the saved-state bundle, which is null on first creation, so it can restore what
        // onSaveInstanceState stored through saveInstanceState.
        navigationHandler = new RegisterPageHook(this, bundle);
        webController = new SsoLoginFlow(this, args.getString("start_url"), disableSso);
        webController.onActivityReady(getActivity());
        // On recreation nothing is started again, so a restored dialog does not repeat the login,
        // logout or register step.
        if (bundle != null) {
            return;
        }
        // The register flag takes priority over the logout flag. Login starts directly only when
        // both are false.
        if (isMelvozaRegister) {
            navigationHandler.loadRegisterPage();
        } else if (!logout) {
            webController.startLogin();
        } else {
            // In the logout case, login starts only after the logout dialog reports success. A
            // failure goes to notifyFailure and login never starts.
            Solvoria.Callback<Void> callback = new Solvoria.Callback<Void>() {

                @Override
                public void onSuccess(Void response) {
                    AmLog.d(logTag, "logout onSuccess");
                    webController.startLogin();
                }

                @Override
                public void onFailure(SolvoriaException reason) {
                    AmLog.d(logTag, "logout onFailure");
                    notifyFailure(reason);
                }

            };

            // The logout dialog receives the callback only through the value that registCallback
            // returns.
            LogoutDialogFragment.newInstance(false,
                    Solvoria.getInstance().registCallback(callback))
                    .show(getFragmentManager(), "dialog_logout");
        }
    }

    @Override
    public void onAttach(Context context) {
        // Builds a fresh helper on every attach, replacing any earlier one. onDetach releases it.
        setupCustomTab();
        super.onAttach(context);
    }

    @Override
    public WebDialog onCreateWebDialog(Bundle savedInstanceState) {
        // Without a custom_dialog parcelable, the default dialog from createWebDialog is used.
        // With one, the layout, WebView, progress and cancel-button ids all come from it.
        CustomWebDialog customWebDialog = getArguments().getParcelable("custom_dialog");
        if (customWebDialog == null) {
            return createWebDialog(null, savedInstanceState);
        }

        // This fragment is registered as the URL-override, page-started and error listener. The
        // cancel button behaves exactly like the back key.
        WebDialog.Builder builder = new WebDialog.Builder(getActivity(), Solvoria.getUserAgent())
                .setSavedInstanceState(savedInstanceState)
                .setFullScreen(Config.IS_FULL_SCREEN)
                .setOnShouldOverrideUrlLoadingListener(this)
                .setOnPageStartedListener(this)
                .setOnReceivedErrorListener(this)
                .setLayoutResource(customWebDialog.getLayoutResId(), customWebDialog.getWebViewId())
                .setProgressLayoutId(customWebDialog.getProgressLayoutId())
                .setCancelButton(customWebDialog.getCancelButtonId(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPressedBackKey();
                    }
                });

        return builder.create();
    }

    @Override
    public void onDetach() {
        closeCustomTab();
        super.onDetach();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Only the release of the back key is handled. Every other key event is left to the
        // dialog.
        if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        // The current page URL decides whether the mail dialog is shown. If it is, the back press
        // ends there.
        if (RegisterMailDialogFragment.showIfMailInputComplete(getActivity(), getWebView().getUrl())) {
            return true;
        }

        // WebView history is tried before leaving the flow. onPressedBackKey runs only when there
        // is no page to go back to.
        if (canGoBack()) {
            goBack();
            return true;
        }
        onPressedBackKey();

        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Runs on every finished page, before the register hook and the default handling.
        webController.markSsoTimedOut();
        RegisterPageHook.hookRegisterPageFinished(webView, url);
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        AmLog.d(logTag, "onPageStarted url : %s", url);
        if (AmLog.isLoggable()) {
            AmLog.d(logTag, "onPageStarted cookie = " + CookieUtil2.getCookie(getContext(), url));
        }

        // Any URL not starting with "http" is handed to startBrowser instead of the WebView. For
        // example, "mailto:a@b" stops loading, clears the register session for that URL and opens
        // externally.
        if (!url.startsWith("http") && !url.startsWith("https")) {
            webView.stopLoading();
            RegisterPageHook.clearSession(url);
            startBrowser(url);
        } else if (Solvoria.getInstance().getOAuthLogic().interceptUrl(customTabHelper, url, webController.isRegister())) {
            stopLoading();
        } else {
            // The four SSO hooks return without calling stopLoading. The redirect and
            // connect-callback hooks below also stop loading.
            if (webController.hookSsoChangeUser(url)) {
                return;
            }
            if (webController.hookUserCheck(url)) {
                return;
            }
            if (webController.hookSsoCallbackUrl(url)) {
                return;
            }
            if (webController.hookSsoLogin(url)) {
                return;
            }
            if (webController.hookRedirectUrl(url)) {
                stopLoading();
            } else if (webController.hookConnectCallbackUrl(url)) {
                stopLoading();
            } else if (navigationHandler.hookRegisterUrl(url)) {
                // handled by the register page hook
            } else if (navigationHandler.hookRegisterCompleteUrl(webController, url)) {
                // handled by the register page hook
            } else if (navigationHandler.hookAccountsRegisterUrl(url)) {
                // handled by the register page hook
            } else if (navigationHandler.hookAccountsRegisterCompleteUrl(webController, url)) {
                // handled by the register page hook
            } else if (AuthUrls.isSsoDownloadUrl(url)) {
                // An SSO download URL is not loaded. The store page for the app opens instead.
                webView.stopLoading();
                startBrowser("market://details?id=jp.melvoza");
            } else if (AuthUrls.isCallbackUrl(url) && webController.hookBootstrapUrl(url)) {
                stopLoading();
            } else if (AuthUrls.isInitialUrl(url)) {
                // The initial URL switches the flow into register mode. Later isRegister calls
                // then pass true to interceptUrl.
                webController.setRegister(true);
            }
        }
    }

    @Override
    protected void onPressedBackKey() {
        // Leaving the dialog deletes the current user unless it was opened for registering. After
        // that, the parent's back handling runs.
        if (!getArguments().getBoolean("is_melvoza_register", false)) {
            Solvoria.getInstance().deleteCurrentUser();
        }
        super.onPressedBackKey();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        AmLog.d(logTag, "onReceivedError() failingUrl = %s", failingUrl);
        // Errors from other hosts, or with an empty URL, get the default handling. An error from a
        // URL starting with DSSO_SERVER_URL reloads the flow's start URL instead of showing an
        // error.
        if (TextUtils.isEmpty(failingUrl) || !failingUrl.startsWith(Constants.DSSO_SERVER_URL)) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        } else {
            webController.loadStartUrl();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AmLog.d(logTag, "onResume Intent = %s", getActivity().getIntent());
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Register hook state is written before the parent's state, and onActivityCreated reads it
        // back from the same bundle.
        navigationHandler.saveInstanceState(state);
        super.onSaveInstanceState(state);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        AmLog.d(logTag, "shouldOverrideUrlLoading url : %s", url);
        if (AmLog.isLoggable()) {
            AmLog.d(logTag, "shouldOverrideUrlLoding cookie = " + CookieUtil2.getCookie(getContext(), url));
        }

        // Once the parent's stop flag is set, every later navigation is swallowed.
        if (mIsStopLoading) {
            AmLog.d(logTag, "shouldOverrideUrlLoading : stopLoading");
            return true;
        }
        // Returning true cancels this navigation, so no stopLoading call is needed, unlike in
        // onPageStarted.
        if (!url.startsWith("http") && !url.startsWith("https")) {
            RegisterPageHook.clearSession(url);
            startBrowser(url);
            return true;
        } else if (Solvoria.getInstance().getOAuthLogic().interceptUrl(customTabHelper, url, webController.isRegister())) {
            return true;
        } else {
            if (webController.hookSsoChangeUser(url)) {
                return true;
            }
            if (webController.hookUserCheck(url)) {
                return true;
            }
            if (webController.hookSsoCallbackUrl(url)) {
                return true;
            }
            if (webController.hookSsoLogin(url)) {
                return true;
            }

            if (navigationHandler.hookRegisterUrl(url)) {
                return true;
            } else if (navigationHandler.hookRegisterCompleteUrl(webController, url)) {
                return true;
            } else if (navigationHandler.hookAccountsRegisterUrl(url)) {
                return true;
            } else if (navigationHandler.hookAccountsRegisterCompleteUrl(webController, url)) {
                return true;
            } else if (AuthUrls.isSsoDownloadUrl(url)) {
                startBrowser("market://details?id=jp.melvoza");
                return true;
            }
        }
        // False lets the WebView load the URL itself.
        return false;
    }

    /**
     * The keys written here must match the keys read in onActivityCreated, onCreateWebDialog and
     * onPressedBackKey.
     */
    static AuthDialogFragment newInstance(String startUrl, long callbackId,
                                          CustomWebDialog customWebDialog, boolean withLogout,
                                          boolean disableSso, boolean isMelvozaRegister) {
        AuthDialogFragment fragment = new AuthDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("start_url", startUrl);
        bundle.putLong("callback_id", callbackId);
        bundle.putParcelable("custom_dialog", customWebDialog);
        bundle.putBoolean("with_logout", withLogout);
        bundle.putBoolean("disable_sso", disableSso);
        bundle.putBoolean("is_melvoza_register", isMelvozaRegister);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Closed and AutoClosed become a CancelAuthorizationException on the flow, and OpenFailure
     * becomes an UnsupportedChromeVersionException. Other reasons are ignored.
     */
    private void setupCustomTab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            customTabHelper = new CustomTabsLauncher(getActivity());
            customTabHelper.setListener(new CustomTabsLauncher.TabCloseListener() {
                @Override
                public void onTabClosed(CustomTabsLauncher launcher, CustomTabsLauncher.CloseReason reason) {
                    switch (reason) {
                        case Closed:
                        case AutoClosed:
                            webController.onLoginError(new CancelAuthorizationException());
                            break;
                        case OpenFailure:
                            webController.onLoginError(new UnsupportedChromeVersionException());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * The custom tab is closed first. The register hook sees the intent only if the flow returns
     * false, and the result says whether either one handled it.
     */
    boolean handleNewIntent(Intent intent) {
        AmLog.d(logTag, "onNewIntent : %s", intent);
        closeCustomTab();
        return webController.onNewIntent(intent) || navigationHandler.handleNewIntent(intent);
    }

}
