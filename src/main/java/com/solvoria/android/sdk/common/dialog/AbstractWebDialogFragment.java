/*
 * A DialogFragment that hosts a WebDialog created by the subclass and forwards navigation and
 * loading calls to it. Those calls do nothing before onCreateDialog has run. The back key first
 * goes back through the web history and only then calls onPressedBackKey. Cookie syncing runs only
 * between onResume and onPause, and the WebView state is saved into the instance-state Bundle.
 */
package com.solvoria.android.sdk.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

public abstract class AbstractWebDialogFragment extends DialogFragment
		implements DialogInterface.OnKeyListener {

	public static final String TAG = AbstractWebDialogFragment.class
			.getSimpleName();

	private WebDialog mWebDialog;

	public boolean canGoBack() {
		if (mWebDialog != null) {
			return mWebDialog.canGoBack();
		}
		return false;
	}

	/**
	 * IllegalStateException thrown by the fragment manager here is ignored, so callers need not
	 * check the fragment's state before dismissing.
	 */
	@Override
	public void dismissAllowingStateLoss() {
		try {
			super.dismissAllowingStateLoss();
		} catch (IllegalStateException e) {
			// NOP.
		}
	}

	/**
	 * WebViewを取得する
	 * 
	 * @return WebView
	 */
	public WebView getWebView() {
		if (mWebDialog != null) {
			return mWebDialog.getWebView();
		}
		return null;
	}

	public void goBack() {
		if (mWebDialog != null) {
			mWebDialog.goBack();
		}
	}

	public void hideLoading() {
		if (mWebDialog != null) {
			mWebDialog.hideLoading();
		}
	}

	public void loadUrl(String url) {
		if (mWebDialog != null) {
			mWebDialog.loadUrl(url);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cookie sync instance must exist before onResume and onPause call getInstance.
		CookieSyncManager.createInstance(getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mWebDialog = onCreateWebDialog(savedInstanceState);
		mWebDialog.setOnKeyListener(this);
		// Not cancelable, so the back key reaches onKey instead of closing the dialog directly.
		setCancelable(false);
		return mWebDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mWebDialog != null) {
			// The WebDialog is destroyed before the superclass handles the dismissal.
			mWebDialog.destroy();
		}
		super.onDismiss(dialog);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (canGoBack()) {
					goBack();
					return true;
				} else {
					onPressedBackKey();
				}
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		CookieSyncManager.getInstance().stopSync();
		super.onPause();
	}

	protected void onPressedBackKey() {
		dismissAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		WebView webView = getWebView();
		if (webView != null) {
			webView.saveState(outState);
		}
	}

	public void reload() {
		if (mWebDialog != null) {
			mWebDialog.reload();
		}
	}

	public void showLoading() {
		if (mWebDialog != null) {
			mWebDialog.showLoading();
		}
	}

	public void stopLoading() {
		if (mWebDialog != null) {
			mWebDialog.stopLoading();
		}
	}

	public abstract WebDialog onCreateWebDialog(Bundle savedInstanceState);
}
