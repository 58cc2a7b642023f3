/*
 * Shows a web dialog that loads the reauthentication URL and reacts to its navigation. A page
 * start at the reauth redirect URL stops loading and reports success. URLs that do not start with
 * "http", and the password-reset sender URL, are stopped and passed to startBrowser. newInstance
 * places the callback id in the fragment arguments under "callback_id".
 */
package com.solvoria.android.sdk.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.util.AmLog;

public class OAuthWebDialogFragment2 extends AbstractOAuthDialogFragment {

	public static final String TAG = "x";

	static OAuthWebDialogFragment2 newInstance(long callbackId) {
		OAuthWebDialogFragment2 fragment = new OAuthWebDialogFragment2();

		Bundle bundle = new Bundle();
		bundle.putLong("callback_id", callbackId);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Returning early on saved state means the reauth URL is loaded only on first creation,
		// not again when the fragment is restored.
		if (savedInstanceState != null) {
			return;
		}
		loadUrl(AuthUrls.buildReauthUrl());
	}

	@Override
	public WebDialog onCreateWebDialog(Bundle savedInstanceState) {
		return createWebDialog(null, savedInstanceState);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		AmLog.d(TAG, "onPageStarted url : %s", url);
		// Anything not starting with "http", such as a custom scheme, is stopped in this WebView
		// and handed to startBrowser.
		if (!(url.startsWith("http") || url.startsWith("https"))) {
			view.stopLoading();
			startBrowser(url);
		} else if (AuthUrls.isReauthRedirectUrl(url)) {
			// Success is reported as soon as the redirect starts loading, before any page content
			// arrives.
			stopLoading();
			notifySuccess();
		} else if (url.startsWith(Constants.PASSWORD_RESET_LINK_SENDER_URL)) {
			view.stopLoading();
			startBrowser(url);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		AmLog.d(TAG, "onResume Intent = %s", getActivity().getIntent());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AmLog.d(TAG, "shouldOverrideUrlLoading url : %s", url);
		// Once mIsStopLoading is set, every further navigation is consumed by returning true, so
		// nothing loads after the flow has finished.
		if (mIsStopLoading) {
			AmLog.d(TAG, "shouldOverrideUrlLoading : stopLoading");
			return true;
		}

		if (!(url.startsWith("http") || url.startsWith("https"))) {
			startBrowser(url);
			return true;
		} else if (url.startsWith(Constants.PASSWORD_RESET_LINK_SENDER_URL)) {
			startBrowser(url);
			return true;
		} else {
			// Returning false lets the WebView load other http(s) URLs itself, and onPageStarted
			// then inspects them.
			return false;
		}
	}
}
