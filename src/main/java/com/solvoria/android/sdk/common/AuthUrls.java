/*
 * Builds the URLs that the SDK's login, logout, registration, SSO, bridge and connect screens
 * open, and tests URLs that a WebView reaches against the same bases. The builders read the client
 * id and scope from the Solvoria singleton, and the hosts from Constants and Config.
 * buildAuthorizeQuery assembles the shared authorize query, which the authorize, default and login
 * builders append after getAuthorizeBaseUrl() and a "?". The predicates mostly use plain
 * startsWith checks against these bases, so they agree with the builders only while both use the
 * same constants. No state is kept, and every method is static.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.solvoria.android.sdk.common.util.UrlParamParser;
import com.solvoria.android.sdk.common.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * リクエスト時、認証時に必要なURLを作成するクラス。<br>
 * Amebameインスタンスの情報を利用し、認証時に必要なURLを作成します。
 *
 */
final class AuthUrls {

	/**
	 * ログアウト成功時のリダイレクト先
	 */
	protected static final String logoutSuccessUrl = Constants.FRONTEND_SERVER_URL + "api/native/logout_success";

	/**
	 * ユーザーチェック用URLを作成します。
	 *
	 * @return ユーザーチェック用URL
	 */
	public static String buildUserCheckUrl() {
		Solvoria solvoria = Solvoria.getInstance();
		// Client id and scope are concatenated without encoding here, unlike buildAuthorizeQuery,
		// so they appear in the URL exactly as Solvoria returns them.
		return Constants.DAUTH_SERVER_URL + "user/check?client_id=" + solvoria.getClientId() + "&scope=" + solvoria.getScope();
	}

    /**
     * 認証用のベースURLを取得します。
     *
     * @return 認証用URL
     */
    public static String getAuthorizeBaseUrl() {
        String authorizeUrl = Config.AUTHORIZE_URL;
        // A null or empty Config.AUTHORIZE_URL falls back to DAUTH_SERVER_URL + "authorize". A
        // configured value replaces the whole base, path included.
        if (TextUtils.isEmpty(authorizeUrl)) {
            authorizeUrl = Constants.DAUTH_SERVER_URL + "authorize";
        }
        return authorizeUrl;
    }

    /**
     * デフォルトの認証用URLを作成します。
     *
     * @return 認証用URL
     */
    static String buildDefaultAuthorizeUrl() {
        // Passes provider 0 and no extras, the same query that buildLoginUrl starts from before
        // adding login=false.
        return getAuthorizeBaseUrl() + "?" + buildAuthorizeQuery(0, null);
    }

    /**
     * Checks whether the URL is the frontend OAuth callback.
     *
     * @param url The target URL.
     */
    static boolean isFrontendOauthCallback(String url) {
        // The frontend base is switched to https before matching, so an https callback is
        // recognised even when FRONTEND_SERVER_URL is configured with http:. replace rewrites
        // every "http:" occurrence, not only the scheme.
        return url.startsWith(Constants.FRONTEND_SERVER_URL.replace("http:", "https:") + "oauth/melvoza/callback");
    }

    /**
	 * パラメータを指定して認証用URLを作成します。
	 *
	 * @param providerId プロバイダーID
	 * @param extras extraパラメータ
	 * @return 認証用URL
	 */
	public static String buildAuthorizeUrlWithParams(int providerId, Map<String, String> extras) {
	    return getAuthorizeBaseUrl() + "?" + buildAuthorizeQuery(providerId, extras);

	}

	/**
	 * Adds type=sso_app only when SSO is enabled, this app is not itself the signed official app,
	 * and the official app is installed. Every other case builds the same URL as
	 * buildAuthorizeUrlWithParams. A non-null extras map is modified in place, so the caller's map
	 * keeps the added entry after the call.
	 */
	public static String buildAuthorizeUrl(Context context, int providerId, Map<String, String> extras) {
	    if( Config.SSO_ENABLE && !OfficialAppChecker.isOfficialAppSigned(context) ) {
	        if(OfficialAppChecker.isOfficialInstalled(context)) {
	            // 公式アプリがインストールされている
	            Map<String, String> ssoExtras = null;
	            if( extras == null ) {
	                // A fresh map is needed because put on a null map would throw.
	                ssoExtras = new HashMap<String, String>();
	            } else {
	                ssoExtras = extras;
	            }
	            ssoExtras.put("type", "sso_app");
	            return buildAuthorizeUrlWithParams(providerId, ssoExtras);
	        } else {
	            // 公式アプリがインストールされていない
	            return buildAuthorizeUrlWithParams(providerId, extras);
	        }
	    } else {
	        return buildAuthorizeUrlWithParams(providerId, extras);
	    }
	}

    /**
     * ログイン用URLを作成します。
     *
     * @return ログイン用URL
     */
    public static String buildLoginUrl() {
        return getAuthorizeBaseUrl() + "?" + buildAuthorizeQuery(0, null) + "&login=false";
    }

    /**
     * ログアウト用URLを作成します。
     *
     * @return ログアウト用URL
     */

    static String buildLogoutUrl() {
		// The callback is the URL-encoded logout-success address. UTF-8 is always supported by
		// Java, so the catch only satisfies the checked exception.
		StringBuffer sb = new StringBuffer();

		sb.append(Constants.FRONTEND_SERVER_URL).append("logout");

		try {
			sb.append("?callback=")
					.append(URLEncoder.encode(logoutSuccessUrl, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			/* Ignore */
		}

		return sb.toString();
	}

	/**
	 * 認証時のクエリを作成します。
	 *
	 * @param providerId プロバイダーID
	 * @param extras extraパラメータ
	 * @return 認証時のクエリ
	 */
	public static String buildAuthorizeQuery(int providerId, Map<String, String> extras) {
		// All parameters are collected in one map before conversion, so each key appears at most
		// once in the resulting query.
		Solvoria solvoria = Solvoria.getInstance();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", solvoria.getClientId());
		parameters.put("scope", solvoria.getScope());
		// redirect_uri is sent only when SET_REDIRECT_URL is on and REDIRECT_URL is non-empty.
		if (Config.SET_REDIRECT_URL) {
		    String redirectUrl = Config.REDIRECT_URL;
            if (!TextUtils.isEmpty(redirectUrl)) {
                parameters.put("redirect_uri", redirectUrl);
            }
		}
		// response_type=token asks for the OAuth 2.0 implicit grant, in which the access token
		// comes back in the redirect rather than as a code.
		parameters.put("response_type", "token");

		//プロバイダーごとにパラメータを設定
		switch (providerId) {
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_MELVOZA:
			parameters.put("provider_id", "melvoza");
			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_FACEBOOK:
			parameters.put("provider_id", "facebook");
			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_RAKUTEN:
			parameters.put("provider_id", "rakuten");
			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_YAHOO_JAPAN:
			parameters.put("provider_id", "yahoo");
			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_MIXI:
			parameters.put("provider_id", "mixi");
			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_TWITTER:
			parameters.put("provider_id", "twitter");
			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_GOOGLE:
			parameters.put("provider_id", "google");
			break;
		}

		// Extras are applied last with putAll, so an extra named client_id, scope, redirect_uri,
		// response_type or provider_id overrides the computed value. For example, {type=sso_app}
		// from buildAuthorizeUrl simply adds a key.
		if (extras != null && !extras.isEmpty()) {
			parameters.putAll(extras);
		}

		return UrlUtil.convertMapToQueryString(parameters, "UTF-8");
    }

	/**
	 * DSSOのsso/top URLを作成します。
	 *
	 * @param ticket callbackに指定する値
	 * @return DSSOのsso/top URL
	 */
	public static String buildDssoTopUrl(String ticket) {
		StringBuilder url = new StringBuilder();

		url.append(Constants.DSSO_SERVER_URL).append("sso/top");
		// If encoding returns null, the result is the bare sso/top URL with no query.
		String encodeTicket = UrlUtil.urlEncode(ticket, "UTF-8");
		if(encodeTicket != null){
			url.append("?").append("callback=").append(encodeTicket);
		}
		return url.toString();
	}

	/**
	 * アプリスキームを作成します。
	 *
	 * @return アプリスキーム
	 */
	public static String buildAppScheme() {
		String appId = Config.APP_ID;
		String schemeSuffix = Config.SCHEME_SUFFIX;
		// Missing APP_ID or SCHEME_SUFFIX makes both registration builders that embed the scheme
		// throw IllegalStateException.
		if (appId == null || schemeSuffix == null) {
			throw new IllegalStateException("cant find in APP_ID or SCHEME_SUFFIX in solvoria.properties.");
		}

		// For example, APP_ID "123" with suffix "x" yields "amb123x".
		return new StringBuffer("amb").append(appId).append(schemeSuffix).toString();
	}

	/**
	 * リダイレクトURLかどうか判定します。
	 *
	 * @param url URL
	 */
    public static boolean isRedirectUrl(String url) {
        // A plain prefix test, so any query or fragment after the redirect URL still matches. url
        // must be non-null.
        return url.startsWith(Config.REDIRECT_URL);
    }

    /**
     * 再認証のリダイレクトURLかどうか判定します。
     *
     * @param url URI
     */
    static boolean isReauthRedirectUrl(String url) {
        return url.startsWith(Config.REAUTH_REDIRECT_URL);
    }

    /**
     * sso/change/user画面かを判定します。
     *
     * @param url URI
     * @return sso/change/user画面の場合はtrue、そうでない場合はfalse
     */
    public static boolean isChangeUserUrl(String url) {
        // Both the OAuth and DAuth server bases are accepted, so a change-user page on either host
        // matches.
        return url.startsWith(Constants.OAUTH_SERVER_URL + "sso/change/user") ||
                url.startsWith(Constants.DAUTH_SERVER_URL + "sso/change/user");
    }

    /**
     * sso/download画面かを判定します。
     *
     * @param url URI
     * @return sso/download画面の場合はtrue、そうでない場合はfalse
     */
    public static boolean isSsoDownloadUrl(String url) {
        return url.startsWith(Constants.OAUTH_SERVER_URL + "sso/download") ||
                url.startsWith(Constants.DAUTH_SERVER_URL + "sso/download");
    }

    /**
     * 無料会員登録のリダイレクトURLかどうか判定します。
     *
     * @param url URI
     */
    public static boolean isRegisterCompleteUrl(String url) {
        return url.startsWith(Constants.MELVOZA_REGISTER_COMPLETE_URL);
    }

    /**
     * #initialのURLかどうか判定します。
     *
     * @param url URI
     */
    public static boolean isInitialUrl(String url) {
        // #initial is a fragment, so this matches only text that begins with the frontend base
        // immediately followed by "#initial".
        return url.startsWith(Constants.FRONTEND_SERVER_URL + "#initial");
    }

    /**
     * アメーバ無料会員登録のリダイレクトURLかどうか判定します。
     *
     * @param url URI
     */
    public static boolean isAccountsRegisterCompleteUrl(String url) {
        return url.startsWith(Constants.MELVOZA_ACCOUNTS_REGISTER_COMPLETE_URL);
    }

    /**
     * dssoでの、SSOのログインURLか判定します。
     *
     * @param url URI
     */
    public static boolean isSsoLoginUrl(String url) {
        return url.startsWith(Constants.DSSO_SERVER_URL + "sso/login");
    }

    /**
     * dssoでの、SSOのユーザー切り替えURLか判定します。
     *
     * @param url URI
     */
    public static boolean isSsoChangeUserUrl(String url) {
        return url.startsWith(Constants.DSSO_SERVER_URL + "sso/change/user");
    }

    /**
     * callbackのURLか判定します。
     *
     * @param url URI
     */
    public static boolean isCallbackUrl(String url){
        return url.startsWith(Config.CALLBACK_URL);
    }

    /**
     * 連携追加のcallbackURLか判定します。
     *
     * @param url URI
     * @return 連携追加のcallbackの場合はtrue、そうでない場合はfalse
     */
    public static boolean isConnectCallbackUrl(String url){
        return url.startsWith(Config.CONNECT_CALLBACK_URL);
    }

    /**
     * アメーバ無料会員登録のURLを作成します。
     *
     * @param loginUrl ログインURL
     * @return アメーバ無料会員登録のURL
     */
    public static String buildRegisterUrlWithState(String loginUrl) {
        // State, registration_type and client_id are copied from loginUrl without re-encoding.
        // callback is encoded only when it contains a raw slash, so a value that is already
        // encoded (no raw slashes) is not encoded twice.
        StringBuffer url = new StringBuffer(Constants.MELVOZA_ACCOUNTS_REGISTER_URL);
        url.append("?frmid=am-deka-sdk-android&v=android-");
        url.append(UrlUtil.urlEncode(Solvoria.getSdkVersion(), "UTF-8"));
        url.append("&app_scheme=");
        url.append(AuthUrls.buildAppScheme());
        // 認証パラメータから解析して結合
        Map<String, String> queryMap = UrlParamParser.parseQuery(loginUrl);

        // When loginUrl has no query parameters, only frmid, v and app_scheme are sent.
        if (queryMap != null && queryMap.size() != 0) {
            url.append("&state=");
            url.append(queryMap.get("state"));
            url.append("&registration_type=");
            url.append(queryMap.get("registration_type"));
            String callback = queryMap.get("callback");
            if(callback != null && callback.contains("/")) {
            	callback = UrlUtil.urlEncode(callback, "UTF-8");
            }
            url.append("&callback=");
            url.append(callback);
            url.append("&client_id=");
            url.append(queryMap.get("client_id"));

        }
        return url.toString();
    }

    /**
     * アメーバ無料会員登録のURLを作成します。
     *
     * @return アメーバ無料会員登録のURL
     */
    public static String buildMelvozaRegisterUrl() {
        StringBuffer url = new StringBuffer(Constants.MELVOZA_REGISTER_URL);
        // The frmid value added here is the one isRegisterUrl looks for to tell SDK-opened pages
        // from others. ex2 carries the app scheme.
        url.append("?frmid=3419&v=android-");
        url.append(UrlUtil.urlEncode(Solvoria.getSdkVersion(), "UTF-8"));
        url.append("&ex2=");
        url.append(AuthUrls.buildAppScheme());
        return url.toString();
    }

    /**
     * 会員登録用URLを作成します。
     *
     * @return 会員登録用URL
     */
    public static String buildRegisterUrl() {
        StringBuffer url = new StringBuffer(Constants.FRONTEND_SERVER_URL);
        // CALLBACK_URL is appended without encoding after "#register", so it is part of the
        // fragment rather than a query sent to the server.
        url.append("#register?callback=").append(Config.CALLBACK_URL);
        return url.toString();
    }

    /**
     * SDK以外から開かれた会員登録URLかどうか判定します。
     *
     * @param url URI
     */
    public static boolean isRegisterUrl(String url) {
        // A URL carrying the frmid that buildMelvozaRegisterUrl adds is the SDK's own page and is
        // not reported as external.
        return url.startsWith(Constants.MELVOZA_REGISTER_URL) && !url.contains("frmid=3419");
    }

    /**
     * SDK以外から開かれたアメーバ会員登録URLかどうか判定します。
     *
     * @param url URI
     */
    public static boolean isAccountsRegisterUrl(String url) {

        // Besides the prefix, the path must equal the register URL's path exactly, so deeper pages
        // under it are excluded. The SDK's own frmid marks pages the SDK opened itself.
        return url.startsWith(Constants.MELVOZA_ACCOUNTS_REGISTER_URL) && Uri.parse(url).getPath().equals(Uri.parse(Constants.MELVOZA_ACCOUNTS_REGISTER_URL).getPath())
                && !url.contains("frmid=am-deka-sdk-android");
    }

    static void clearSession(String url) {
        // A registration mail leaves the app, and the WebView session ends with it.
        if (isRegisterMailto(url)) {
            // Only session cookies are removed, with a null callback so nothing is notified on
            // completion. Persistent cookies remain.
            CookieManager.getInstance().removeSessionCookies(null);
        }
    }

    /**
     * 会員登録用のmailtoリンクかどうか判定します。
     *
     * @param loginUrl 判定対象のURL
     * @return 会員登録用のmailtoリンクであればtrue
     */
    public static boolean isRegisterMailto(String loginUrl) {
        // The match is case-sensitive and by prefix, so any mailto address beginning with
        // signup-app qualifies.
        return loginUrl.startsWith("mailto:signup-app");
    }


	static String buildReauthUrl() {
		Solvoria solvoria = Solvoria.getInstance();
		// redirect_uri carries REAUTH_REDIRECT_URL unencoded, which is the same prefix
		// isReauthRedirectUrl tests later.
		return Constants.DAUTH_SERVER_URL + "reauth?client_id=" + solvoria.getClientId()
				+ "&redirect_uri"
				+ "=" + Config.REAUTH_REDIRECT_URL;
	}

	/**
	 * bridge用URLを作成します。
	 *
	 * @param ticket ハンドスタンプ
	 * @return bridge用URL
	 */
	public static String buildBridgeUrl(String ticket) {
        Solvoria solvoria = Solvoria.getInstance();
        StringBuilder url = new StringBuilder();
		url.append(Constants.DAUTH_SERVER_URL).append("bridge");
		// A null ticket yields the bare bridge URL. Otherwise client_id is the DSSO client, and
		// this app's own id goes in callback_client. Only callback is encoded, since it holds a
		// full URL.
		if(ticket != null){
			url.append("?");
			url.append("hand_stamp=").append(ticket);
			url.append("&");
			url.append("client_id=").append(Constants.DSSO_CLIENT_ID);
            url.append("&");
            url.append("callback_client=").append(solvoria.getClientId());
			url.append("&");
			url.append("callback=").append(
					UrlUtil.urlEncode(Config.REDIRECT_URL, "UTF-8"));
		}
		return url.toString();
	}

	/**
	 * 連携追加用URLを作成します。
	 *
	 * @param solvoria Amebameインスタンス
	 * @param provider プロバイダーID
	 * @return 連携追加用URL
	 */
	public static String buildConnectAddUrl(Solvoria solvoria, int provider) {
        StringBuilder url = new StringBuilder();
		// The result has the form connect/add/<provider>/<encoded client id>. The google form is
		// what hookGoogleOAuth in AuthorizationLogic matches with connect/add/google/[^?#]+.
		url.append(Constants.DAUTH_SERVER_URL).append("connect/add/");
		//プロバイダーごとにパラメータを設定
		switch (provider) {
	    case OAuthActivityLogic.Provider.PROVIDER_TYPE_MELVOZA:
	    	url.append("melvoza");
			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_FACEBOOK:
			url.append("facebook");

			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_RAKUTEN:
			url.append("rakuten");

			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_YAHOO_JAPAN:
			url.append("yahoo");

			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_MIXI:
			url.append("mixi");

			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_TWITTER:
			url.append("twitter");
			break;
		case OAuthActivityLogic.Provider.PROVIDER_TYPE_GOOGLE:
			url.append("google");

			break;
		}
		// With an unmatched provider the segment stays empty; for client id abc this gives
		// connect/add//abc.
		url.append("/");
		try {
			url.append(URLEncoder.encode(solvoria.getClientId(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			/* Ignore */
		}
		return url.toString();
	}
}
