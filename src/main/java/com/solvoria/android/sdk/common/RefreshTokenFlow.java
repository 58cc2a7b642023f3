/*
 * Gets a fresh OAuth token by loading the login URL in a WebViewLoader and reading token
 * parameters from each page that finishes loading. A finished page that is not the redirect URL,
 * or that carries no parameters, fails the callback. A missing access_token gets one reload of the
 * login URL before failing. On success the token is stored, the userinfo endpoint records the user
 * id, and the callback registered under callbackId is notified.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.dto.UserinfoObject;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.UrlParamParser;

import java.util.Map;

class RefreshTokenFlow {

	/**
	 * Counts login reloads. canRetry is true only while this is 0, so one retry is allowed; the
	 * second empty access_token fails.
	 */
	private int retryCount;

	private final Context context;

	private final long callbackId;

	public RefreshTokenFlow(Context context, long callbackId) {
		this.context = context;
		this.callbackId = callbackId;
	}

	private void notifySuccess() {
		Solvoria.getInstance().notifyCallbackSuccess(callbackId, null);
	}

	private boolean canRetry() {
		return retryCount == 0;
	}

	public void start() {
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Every finished page goes through handleRedirect, including the page loaded by a
				// retry, which is how the second attempt gets checked.
				handleRedirect(view, url);
			}
		};

		String url = AuthUrls.buildLoginUrl();
		new WebViewLoader(context, webViewClient).loadUrl(url);
	}

	private void handleRedirect(WebView view, String url) {
		if (!AuthUrls.isRedirectUrl(url)) {
			notifyFailure(new SolvoriaException("refreshToken failure. redirectUrl: " + url));
			return;
		}

		// The check is on whatever UrlParamParser returns for the URL; both null and an empty map
		// fail with UnauthorizedException.
		Map<String, String> params = UrlParamParser.parseParams(url);
		if (params == null || params.isEmpty()) {
			notifyFailure(new UnauthorizedException("refreshToken failure. redicret url dont contain parameter or fragment."));
			return;
		}

		String accessToken = params.get("access_token");
		if (TextUtils.isEmpty(accessToken)) {
			// Retry the login URL once when no access_token was returned
			if (canRetry()) {
				retryCount++;
				view.loadUrl(AuthUrls.buildLoginUrl());
			} else {
				notifyFailure(new UnauthorizedException("Could not get an access_token parameter."));
			}
			return;
		}
		String refreshToken = params.get("refresh_token");
		// The refresh token may be null if the redirect omits it. OAuthToken.computeExpire turns
		// the expires_in text into the stored expiry.
		long expire = OAuthToken.computeExpire(params.get("expires_in"));

		OAuthToken token = new OAuthToken(accessToken, refreshToken, expire);
		// The token is saved before userinfo is requested. It is deleted again if that call
		// returns no body, but it is kept when the HTTP call fails.
		Solvoria.getInstance().setOAuthToken(token);

		Solvoria.internalApi().connectUserinfo(new AsyncResponseListener<UserinfoObject>() {
			@Override
			public void onSuccess(UserinfoObject userinfo, Response response) {
				if (userinfo == null) {
					Solvoria.getInstance().deleteOAuthToken();
					notifyFailure(new UnauthorizedException("connect/userinfo response is null."));
				} else {
					Solvoria.getInstance().setLoginUserId(userinfo.sub);
					// The SSO ticket is fetched only when OfficialAppChecker accepts the app's
					// signing. Success is reported once fetchAndSaveRemoteTicket returns.
					if (OfficialAppChecker.isOfficialAppSigned(context)) {
						SsoTicketManager ticketManager = new SsoTicketManager(context, Solvoria.getInstance());
						ticketManager.fetchAndSaveRemoteTicket();
					}
					notifySuccess();
				}
			}

			@Override
			public void onFailure(HttpRequestException e) {
				notifyFailure(new SolvoriaHttpException(e));
			}
		});
	}

	private void notifyFailure(SolvoriaException ex) {
		Solvoria.getInstance().notifyCallbackFailure(callbackId, ex);
	}
}
