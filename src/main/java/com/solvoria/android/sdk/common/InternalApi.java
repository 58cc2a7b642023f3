/*
 * Issues the SDK's internal HTTP calls and runs each one asynchronously. Each method builds an
 * ApiRequest from a base URL in Constants plus a fixed path, attaches headers from HttpHeader,
 * runs it through ApiExecutor and hands the result to the caller's listener. Typed calls parse the
 * JSON reply into a DTO with the one shared JsonParser. bootstrapAssociate hands back the raw body
 * string, and bootstrapStatus converts its body by hand. The Solvoria given to the constructor
 * supplies the token and client ID for the Authorization headers, and these are read when each
 * request is built. The ssocode, ssolg and api calls send no Authorization header.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.core.SsoTicketEntity;
import com.solvoria.android.sdk.common.dto.MelvozaUser;
import com.solvoria.android.sdk.common.dto.BootstrapStatus;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.dto.ReauthSessionStatus;
import com.solvoria.android.sdk.common.dto.SsocodeResponse;
import com.solvoria.android.sdk.common.dto.SsolgResponse;
import com.solvoria.android.sdk.common.dto.UserinfoObject;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.http.json.JsonParser;
import com.solvoria.android.sdk.common.util.AmLog;

class InternalApi {

	/** タグ */
	static final String TAG = "InternalApi";

	// ---- 属性

	private Solvoria mSolvoria;

	/** JSONデータのデシリアライズ用パーサ */
	private final JsonParser mJsonParser = new JsonParser();

	// ---- コンストラクタ

	/**
	 * インスタンス化
	 */
	InternalApi(Solvoria solvoria) {
		super();
		this.mSolvoria = solvoria;
	}

	/**
	 * Shared by graphMe and graphMeByMelvozaUser. The same endpoint and headers are used; only the
	 * type the JSON body is parsed into differs.
	 */
	private <T> void internalGraphMe(final AsyncResponseListener<T> listener, Class<T> type) {
		// Calls useHttpClient, as connectUserinfo also does; the other requests built here do not.
		ApiRequest request = ApiRequest.build(Constants.API_SERVER_URL + "graph/me")
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.header(HttpHeader.NAME_ACCEPT_GZIP, HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header(HttpHeader.NAME_AUTHORIZE, HttpHeader.getValueAuthorize(mSolvoria))
				.useHttpClient()
				.create();
		// The explicit type argument lets the same reply be parsed into either GraphObject or
		// MelvozaUser, depending on which public method called in.
		ApiExecutor.<T>get(request, type, mJsonParser).executeAsync(listener);
	}

	/**
	 * Both public overloads pass true, so the "myapp" parameter is always sent as "true". The
	 * overload without a session ID sends null as "fid".
	 */
	public void bootstrapAssociate(String sessionId, final AsyncResponseListener<String> listener) {
		bootstrapAssociate(true, sessionId, listener);
	}

	public void bootstrapAssociate(final AsyncResponseListener<String> listener) {
		bootstrapAssociate(true, null, listener);
	}

	private void bootstrapAssociate(boolean async, String sessionId, final AsyncResponseListener<String> listener) {
		StringBuilder bootstrapUrl = new StringBuilder();
		bootstrapUrl.append(Constants.API_SERVER_URL);
		bootstrapUrl.append("bootstrap/associate");
		AmLog.d(TAG, "associate api url : %s", bootstrapUrl);
		// Posted with create(), not with the form-encoded builder that getTicket and ssocode use.
		ApiRequest request = ApiRequest.build(bootstrapUrl.toString())
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.header(HttpHeader.NAME_ACCEPT_GZIP, HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header(HttpHeader.NAME_AUTHORIZE, HttpHeader.getValueAuthorize(mSolvoria))
				.parameter("myapp", String.valueOf(async))
				.parameter("fid", sessionId)
				.create();
		// Untyped post, so the listener receives the response body as an unparsed String.
		ApiExecutor.post(request).executeAsync(listener);
	}

	public void bootstrapStatus(final AsyncResponseListener<BootstrapStatus> listener) {
		ApiRequest request = ApiRequest.build(Constants.API_SERVER_URL + "bootstrap/status")
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.header(HttpHeader.NAME_ACCEPT_GZIP, HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header(HttpHeader.NAME_AUTHORIZE, HttpHeader.getValueAuthorize(mSolvoria))
				.create();
		// The body comes back as a raw String and is wrapped here, so the caller still receives a
		// BootstrapStatus.
		ApiExecutor.get(request).executeAsync(new AsyncResponseListener<String>() {

			@Override
			public void onSuccess(String response, Response httpResponse) {
				BootstrapStatus bootstrapStatus = new BootstrapStatus();
				if (response != null) {
					// Only tests whether each quoted key followed by a colon appears; the value
					// after it is not parsed. A null body leaves the new object exactly as it was
					// constructed.
					bootstrapStatus.unassociated = response.contains("\"unassociated\":");
					bootstrapStatus.unregistered = response.contains("\"unregistered\":");
				}

				// Reached on every successful response, including one with a null body.
				listener.onSuccess(bootstrapStatus, httpResponse);
			}

			@Override
			public void onFailure(HttpRequestException e) {
				// Failures are passed through to the caller's listener unchanged.
				listener.onFailure(e);
			}

		});

	}

	public void checkReauth(final AsyncResponseListener<ReauthSessionStatus> listener) {
		ApiRequest request = ApiRequest.build(Constants.DAUTH_SERVER_URL + "reauth/check")
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.header(HttpHeader.NAME_ACCEPT_GZIP, HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header(HttpHeader.NAME_AUTHORIZE, HttpHeader.getValueAuthorize(mSolvoria))
				.create();
		ApiExecutor.get(request, ReauthSessionStatus.class, mJsonParser).executeAsync(listener);
	}

	public void connectUserinfo(final AsyncResponseListener<UserinfoObject> listener) {
		// Sends the token in the Bearer form from getValueBearer, while the other authorized calls
		// here use the OAuth form with the client ID suffix.
		ApiRequest request = ApiRequest.build(Constants.AUTH_USER_SERVER_URL + "connect/userinfo")
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.header(HttpHeader.NAME_ACCEPT_GZIP, HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header(HttpHeader.NAME_AUTHORIZE, HttpHeader.getValueBearer(mSolvoria))
				.useHttpClient()
				.create();
		ApiExecutor.get(request, UserinfoObject.class, mJsonParser).executeAsync(listener);
	}

	void getTicket(Solvoria solvoria, AsyncResponseListener<SsoTicketEntity> listener) {
		StringBuilder url = new StringBuilder();
		url.append(Constants.DAUTH_SERVER_URL).append("ticket");
		// Reads the token from the argument rather than from mSolvoria. The argument must be
		// non-null, because it is dereferenced here and again for the client ID.
		OAuthToken oauthToken = solvoria.getOAuthToken();
		String authorizeString = null;
		if (oauthToken != null) {
			// Builds "OAuth <accessToken>" with no "_<clientId>" suffix; the client ID goes in the
			// form body instead. With no token, null is passed as the header value.
			authorizeString = "OAuth " + oauthToken.getAccessToken();
		}
		ApiRequest request = ApiRequest.build(url.toString())
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.header(HttpHeader.NAME_ACCEPT_GZIP, HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
				.header(HttpHeader.NAME_AUTHORIZE, authorizeString)
				.parameter("client_id", solvoria.getClientId())
				.createFormUrlEncoded();
		ApiExecutor.post(request, SsoTicketEntity.class, mJsonParser).executeAsync(listener);
	}

	/**
	 * sso/_code API コード発行
	 *
	 * @param token
	 * @param sig
	 * @param listener
	 */
	void ssocode(String token, String sig, AsyncResponseListener<SsocodeResponse> listener) {
		StringBuilder url = new StringBuilder();
		url.append(Constants.DSSO_SERVER_URL).append("sso/_code");
		// No Authorization header is sent; token and sig travel only as form fields.
		ApiRequest request = ApiRequest.build(url.toString())
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.parameter("token", token)
				.parameter("sig", sig)
				.createFormUrlEncoded();
		ApiExecutor.post(request, SsocodeResponse.class, mJsonParser).executeAsync(listener);
	}

	/**
	 * sso/_lg API ログアウト
	 *
	 * @param listener
	 */
	void ssolg(AsyncResponseListener<SsolgResponse> listener) {
		StringBuilder url = new StringBuilder();
		url.append(Constants.DSSO_SERVER_URL).append("sso/_lg");
		// Sends only User-Agent, with no parameters.
		ApiRequest request = ApiRequest.build(url.toString())
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.create();
		ApiExecutor.get(request, SsolgResponse.class, mJsonParser).executeAsync(listener);
	}

	/**
	 * graph/me API
	 * 
	 * @param listener
	 */
	public void graphMe(final AsyncResponseListener<GraphObject> listener) {
		internalGraphMe(listener, GraphObject.class);
	}

	/**
	 * graph/me API
	 *
	 * @param listener
	 */
	public void graphMeByMelvozaUser(final AsyncResponseListener<MelvozaUser> listener) {
		internalGraphMe(listener, MelvozaUser.class);
	}

	void api(String url, final AsyncResponseListener<SsocodeResponse> listener) {
		// Takes a full URL from the caller instead of a Constants base, and parses the reply as
		// SsocodeResponse whatever the endpoint is.
		ApiRequest request = ApiRequest.build(url)
				.header(HttpHeader.NAME_USER_AGENT, HttpHeader.getValueUserAgent())
				.create();
		ApiExecutor.get(request, SsocodeResponse.class, mJsonParser).executeAsync(listener);
	}


}
