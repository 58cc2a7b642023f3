/*
 * Runs a logout inside a hidden web dialog. Depending on the all_logout argument, it loads either
 * the start URL or an HTML page through inherited loaders. It reports success once a page start
 * passes the inherited redirect check.
 */
package com.solvoria.android.sdk.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.util.AmLog;

public class LogoutDialogFragment extends BaseOAuthWebFragment {

    public static final String LOG_TAG2 = "s";

    /**
     * The flags go into the arguments bundle, so they are still there if the framework recreates
     * the fragment.
     */
    static LogoutDialogFragment newInstance(boolean allLogout, long callbackId) {
        LogoutDialogFragment fragment = new LogoutDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("all_logout", allLogout);
        args.putLong("callback_id", callbackId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing all_logout flag counts as false and selects the HTML page.
        if (getArguments().getBoolean("all_logout", false)) {
            loadStartUrl();
        } else {
            loadHtmlPage();
        }
    }

    @Override
    public WebDialog onCreateWebDialog(Bundle savedInstanceState) {
        return new WebDialog.Builder(getActivity(), Solvoria.getUserAgent())
                .setFullScreen(Config.IS_FULL_SCREEN)
                .setOnShouldOverrideUrlLoadingListener(this)
                .setOnPageStartedListener(this)
                .setVisibility(false)
                .create();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AmLog.d(LOG_TAG2, "onPageStarted url : %s", url);

        // Loading is stopped before success is reported, so the accepted redirect page is not
        // loaded any further.
        if (handleRedirectUrl(url)) {
            stopLoading();
            notifySuccess();
        }
    }
}
