/*
 * Hosts an OAuth web dialog and reports each outcome to the Solvoria singleton under the callback
 * id kept in the fragment arguments. WebView errors, HTTP auth challenges, SSL errors, back-key
 * cancellation, "error" responses and failed shows become failure notifications, and subclasses
 * call notifySuccess with a result. CookieSyncManager is created in onActivityCreated, then
 * started in onResume, stopped in onPause and synced after each page. mIsStopLoading is set by
 * stopLoading and cleared by loadUrl.
 */
package com.solvoria.android.sdk.common;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solvoria.android.sdk.common.dialog.AbstractWebDialogFragment;
import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.AuthorizationException;
import com.solvoria.android.sdk.common.exception.CancelAuthorizationException;
import com.solvoria.android.sdk.common.exception.WebViewErrorException;
import com.solvoria.android.sdk.common.ErrorMessages;
import com.solvoria.android.sdk.common.util.AlertHelper;
import com.solvoria.android.sdk.common.util.AmLog;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * OAuth用WebViewを持ちサービストークン取得までを行うDialogFragment
 *
 */
public abstract class AbstractOAuthDialogFragment extends AbstractWebDialogFragment implements
		WebDialog.OnShouldOverrideUrlLoadingListener, WebDialog.OnPageStartedListener, WebDialog.OnReceivedErrorListener{

	public static final String TAG = "AbstractOAuthDialogFragment";
	
	/**
	 * Key of the long id the caller's callback is registered under; notifyFailure and
	 * notifySuccess read it from getArguments().
	 */
	protected static final String BUNDLE_KEY_CALLBACK_ID = "callback_id";
	protected static final String BUNDLE_KEY_START_URL = "start_url";
	
	/**
	 * True from stopLoading until the next loadUrl, so subclasses can tell a deliberate stop from
	 * a normal load.
	 */
	protected boolean mIsStopLoading = false;
	
	public AbstractOAuthDialogFragment() {
	}
	
	/**
	 * Registers this fragment as the URL-override, page-start and error listener, so WebView
	 * events reach the handlers below and in subclasses; full screen follows
	 * Config.IS_FULL_SCREEN.
	 */
	public WebDialog createWebDialog(String url, Bundle savedInstanceState) {
		WebDialog.Builder builder = new WebDialog.Builder(getActivity(), Solvoria.getUserAgent());
		builder.setSavedInstanceState(savedInstanceState);
		builder.setFullScreen(Config.IS_FULL_SCREEN);
		builder.setOnShouldOverrideUrlLoadingListener(this);
		builder.setOnPageStartedListener(this);
		builder.setOnReceivedErrorListener(this);
		builder.setUrl(url);
		return builder.create();
	}
	
	@Override
	public void loadUrl(String url) {
		// Cleared before loading so a stop from an earlier page does not carry over to this one.
		mIsStopLoading = false;
		super.loadUrl(url);
	}
	
	/**
	 * Returns false when the map has no non-null "error", leaving the caller to go on; otherwise
	 * reports an AuthorizationException and returns true. For example, {"error":"access_denied"}
	 * with no description returns true and passes a null description.
	 */
	protected boolean validateError(Map<String, String> response) {
		if(response.get("error") == null){
			return false;
		}
		
		String error = response.get("error");
		String errorDescription = response.get("error_description");

		AmLog.d(TAG, "validateError error : %s , error_description : %s", error, errorDescription);

		notifyFailure(new AuthorizationException(error, errorDescription));
		return true;
	}
	
	void startBrowser(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets the browser open as its own task rather than inside this dialog's
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app can open the URL, only an alert is shown and no callback is notified.
			AlertHelper.showAlert(getActivity(), ErrorMessages.getActivityNotFoundMessage());
		}
	}
	
	/**
	 * Dismisses only when shown as a dialog and tells Solvoria the dialog is gone before the
	 * callback fires. Arguments must be set. A missing callback id reads as 0.
	 */
	void notifyFailure(SolvoriaException exception) {
		if (getShowsDialog()) {
			dismissAllowingStateLoss();
		}
		
		Solvoria.getInstance().notifyDialogDismiss();
		
		long callbackId = getArguments().getLong(BUNDLE_KEY_CALLBACK_ID);
		AmLog.d(TAG, "notifyFailure callbackId : %s %s", callbackId, exception);
		
		Solvoria.getInstance().notifyCallbackFailure(callbackId, exception);
	}

	<T> void notifySuccess(T result) {
		if (getShowsDialog()) {
			dismissAllowingStateLoss();
		}
		
		Solvoria.getInstance().notifyDialogDismiss();
		
		long callbackId = getArguments().getLong(BUNDLE_KEY_CALLBACK_ID);
		AmLog.d(TAG, "notifySuccess callbackId : %s", callbackId);
		
		Solvoria.getInstance().<T>notifyCallbackSuccess(callbackId, result);
	}
	
	void notifySuccess() {
		// For flows with no result value; the callback receives null.
		notifySuccess(null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
		// call getInstance().
		CookieSyncManager.createInstance(getActivity());
	}
	
	@Override
	public void onDestroy() {
		// Also reports the dismissal when the fragment is destroyed without going through
		// notifyFailure or notifySuccess.
		Solvoria.getInstance().notifyDialogDismiss();
		super.onDestroy();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		FragmentActivity activity = getActivity();
		// The host activity is asked to finish only when it is an SolvoriaOAuthActivity.
		if(activity != null && activity instanceof SolvoriaOAuthActivity){
			((SolvoriaOAuthActivity)activity).finishIfNeed(this);
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Pushes cookies set by the finished page to storage.
		CookieSyncManager.getInstance().sync();
		AmLog.d(TAG, "onPageFinished url = %s", url);
	}

	@Override
	public void onPause() {
		CookieSyncManager.getInstance().stopSync();
		super.onPause();
	}

	@Override
	protected void onPressedBackKey() {
		dismissAllowingStateLoss();
		
		// 認証キャンセルを通知
		CancelAuthorizationException exception = new CancelAuthorizationException(
				"Authorization is cancelled by user operation.");
		notifyFailure(exception);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if(description != null && description.contains("ERR_CACHE_MISS")){
			// ERR_CACHE_MISSはエラーとせず処理を続ける
			return;
		}
		
		WebViewErrorException exception = new WebViewErrorException(errorCode, description, failingUrl);
		notifyFailure(exception);
	}

	@Override
	public void onReceivedHttpAuthError(WebView view, HttpAuthHandler handler, String host, String realm) {
		// An HTTP auth challenge becomes a 401 WebViewErrorException, with the host given as the
		// failing URL.
		WebViewErrorException exception = new WebViewErrorException(HttpURLConnection.HTTP_UNAUTHORIZED,
				"Authorization Required. host:" + host + ", realm:" + realm, host);
		notifyFailure(exception);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		if (Config.IS_DEBUG) {
			// デバッグ時は通す
			handler.proceed();
		} else {
			// Outside debug builds an SSL error ends the flow with code 1001 and the error's
			// string form.
			SolvoriaException exception = new SolvoriaException(1001, String.valueOf(error));
			notifyFailure(exception);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		try {
			// If committing the show throws IllegalStateException, the failure goes to the
			// callback and -1 is returned in place of a transaction id.
			return super.show(transaction, tag);
		} catch (IllegalStateException e) {
			SolvoriaException exception = new SolvoriaException("OAuthDialogFragment cant show.", e);
			notifyFailure(exception);
		}
		return -1;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			// Same handling as the transaction variant: an IllegalStateException is reported as a
			// failure instead of being thrown to the caller.
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			SolvoriaException exception = new SolvoriaException("OAuthDialogFragment cant show.", e);
			notifyFailure(exception);
		}
	}
	
	@Override
	public void stopLoading() {
		mIsStopLoading = true;
		super.stopLoading();
	}

}
