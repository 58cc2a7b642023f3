/*
 * Shows the OAuth login page in a WebView dialog and checks each navigation. Non-HTTP URLs go to
 * an external browser, and URLs the OAuth logic claims are handed to it with a Custom Tabs
 * launcher. Registration URLs go to RegisterPageHook, and frontend or connect callback URLs end
 * the flow with success unless their query carries an error. The launcher is created in onAttach
 * and released in onDetach or when a new intent arrives, and closing the tab or failing to open it
 * reports a failure. The hook is created in onActivityCreated, so the navigation callbacks and
 * handleNewIntent depend on that method having run.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.exception.CancelAuthorizationException;
import com.solvoria.android.sdk.common.exception.UnsupportedChromeVersionException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.UrlParamParser;

import java.util.Map;

public class OAuthWebDialogFragment extends AbstractOAuthDialogFragment {

    public static final String LOG_TAG = "b";
    /**
     * Built in onActivityCreated from the saved state; null before that.
     */
    private RegisterPageHook callbackHandler;
    /**
     * Stays null below API 16, in which case null is passed to interceptUrl.
     */
    private CustomTabsLauncher customTabHelper;

    public OAuthWebDialogFragment() {
        super();
    }

    /**
     * The arguments go into a Bundle so the fragment can be recreated with them; onCreateWebDialog
     * reads them back by the same keys, and a null customWebDialog selects the default layout.
     */
    static OAuthWebDialogFragment newInstance(String url, long callbackId, CustomWebDialog customWebDialog) {
        OAuthWebDialogFragment dialog = new OAuthWebDialogFragment();
        Bundle args = new Bundle();
        args.putString("start_url", url);
        args.putLong("callback_id", callbackId);
        args.putParcelable("custom_dialog", customWebDialog);
        dialog.setArguments(args);
        return dialog;
    }

    private void closeCustomTab() {
        // A launcher is only ever created on API 16 and up, so nothing is released below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (customTabHelper != null) {
                customTabHelper.release();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callbackHandler = new RegisterPageHook(this, savedInstanceState) ;
    }

    @Override
    public void onAttach(Context context) {
        // The launcher is built before super.onAttach runs.
        initCustomTab();
        super.onAttach(context);
    }

    @Override
    public WebDialog onCreateWebDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        CustomWebDialog customWebDialog = args.getParcelable("custom_dialog");
        String url = args.getString("start_url");
        // Without custom layout details the parent's default dialog is used; otherwise the layout,
        // WebView, progress view and cancel button IDs come from customWebDialog.
        if (customWebDialog == null) {
            return createWebDialog(url, savedInstanceState);
        } else {
            WebDialog dialog = new WebDialog.Builder(getActivity(), Solvoria.getUserAgent())
                    .setSavedInstanceState(savedInstanceState)
                    .setOnShouldOverrideUrlLoadingListener(this)
                    .setOnPageStartedListener(this)
                    .setOnReceivedErrorListener(this)
                    .setUrl(url)
                    .setLayoutResource(customWebDialog.getLayoutResId(), customWebDialog.getWebViewId())
                    .setProgressLayoutId(customWebDialog.getProgressLayoutId())
                    .setCancelButton(customWebDialog.getCancelButtonId(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cancel button acts like the back key.
                            onPressedBackKey();
                        }
                    })
                    .create();
            return dialog;
        }
    }

    @Override
    public void onDetach() {
        closeCustomTab();
        super.onDetach();
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        AmLog.d(LOG_TAG, "onPageStarted url : %s", url);

        // Any URL not starting with "http" (a test that also covers "https") has its load stopped
        // and is handed to startBrowser.
        if (!url.startsWith("http") && !url.startsWith("https")) {
            view.stopLoading();
            startBrowser(url);
            return;
        }
        // When the OAuth logic takes the URL, loading stops here and no later check runs.
        if (Solvoria.getInstance().getOAuthLogic().interceptUrl(customTabHelper, url, false)) {
            stopLoading();
            return;
        }
        if (callbackHandler.hookRegisterUrl(url)) {
            return;
        }
        if (callbackHandler.hookAccountsRegisterUrl(url)) {
            return;
        }
        // The callback checks run only here, not in shouldOverrideUrlLoading, which loads such
        // URLs into this view so that this method sees them.
        if (AuthUrls.isFrontendOauthCallback(url)){
            stopLoading();
            Map<String, String> urlParams = UrlParamParser.parseQuery(url);
            // A query carrying an error ends the handling without notifySuccess.
            if (validateError(urlParams)) {
                return;
            }
            notifySuccess();
        }
        if (AuthUrls.isConnectCallbackUrl(url)){
            stopLoading();
            Map<String, String> urlParams = UrlParamParser.parseQuery(url);
            if (validateError(urlParams)) {
                return;
            }
            notifySuccess();
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        AmLog.d(LOG_TAG, "shouldOverrideUrlLoading url : %s", url);
        // Always returns true: any URL not taken by one of these checks is loaded into this same
        // view and then passes through onPageStarted.
        if (mIsStopLoading) {
            AmLog.d(LOG_TAG, "shoudOverrideUrlLoading : stopLoading");
            return true;
        } else if (!url.startsWith("http") && !url.startsWith("https")) {
            startBrowser(url);
            return true;
        } else if (Solvoria.getInstance().getOAuthLogic().interceptUrl(customTabHelper, url, false)) {
            return true;
        } else if (callbackHandler.hookRegisterUrl(url)) {
            return true;
        } else if (callbackHandler.hookAccountsRegisterUrl(url)) {
            return true;
        }

        view.loadUrl(url);
        return true;
    }

    private void initCustomTab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            customTabHelper = new CustomTabsLauncher(getActivity());
            customTabHelper.setListener(new CustomTabsLauncher.TabCloseListener() {
                @Override
                public void onTabClosed(CustomTabsLauncher tab, CustomTabsLauncher.CloseReason reason) {
                    // AutoClosed and Closed both count as a user cancel, OpenFailure reports an
                    // unsupported browser, and any other reason is ignored.
                    switch (reason) {
                        case AutoClosed:
                        case Closed:
                            //ユーザがCustomTabを閉じた
                            notifyFailure(new CancelAuthorizationException());
                            break;
                        case OpenFailure:
                            //失敗時
                            notifyFailure(new UnsupportedChromeVersionException());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Any open tab is released first, then RegisterPageHook decides whether the intent was
     * handled.
     */
    boolean handleNewIntent(Intent intent) {
        AmLog.d(LOG_TAG, "onNewIntent : %s", intent);
        closeCustomTab();
        return callbackHandler.handleNewIntent(intent);
    }

}
