/*
 * Holds the header names the SDK sends and builds their values from a `Solvoria` instance's client
 * ID and OAuth token. The request builders in InternalApi call these getters each time they build
 * a request, so the values reflect the token held at that moment. Methods that need a token return
 * null when the instance is null or reports no token.
 */
package com.solvoria.android.sdk.common;

/**
 * Solvoria API SDK用のHttpHeaderフィールド名称や生成処理を管理します。
 */
public final class HttpHeader {

	/** JSONデータ応答に対する圧縮フラグのHttpHeaderフィールド名 */
	public static final String NAME_ACCEPT_GZIP = "Accept-Encoding";

	/** OAuth認証を行うパラメータのHttpHeaderフィールド名 */
	public static final String NAME_AUTHORIZE = "Authorization";

	/** クライアントIDのHttpHeaderフィールド名 */
	public static final String NAME_CLIENT_ID = "X-ClientId";

	/** セッションIDのHttpHeaderフィールド名 */
	public static final String NAME_SESSION_ID = "X-SessionId";

	/** User-Agent用のHttpHeaderフィールド名 */
	public static final String NAME_USER_AGENT = "User-Agent";

	private HttpHeader() {
	}

	/**
	 * X-ClientId用のフィールド値を取得します。
	 * 
	 * @param solvoria {@link Solvoria}インスタンス
	 * @return フィールド値
	 */
	public static String getValueClientId(Solvoria solvoria) {
		return (solvoria == null) ? null : solvoria.getClientId();
	}

	/**
	 * Authorization用のOAuthアクセストークンのフィールド値を取得します。
	 * 
	 * @param solvoria {@link Solvoria}インスタンス
	 * @return フィールド値
	 */
	public static String getValueAuthorize(Solvoria solvoria) {
		if (solvoria != null && solvoria.hasOAuthToken()) {
			// Produces "OAuth <accessToken>_<clientId>"; for token "abc" and client ID "c1" the
			// value is "OAuth abc_c1".
			StringBuilder code = new StringBuilder("OAuth ");
			code.append(solvoria.getOAuthToken().getAccessToken());
			code.append("_");
			code.append(solvoria.getClientId());
			return code.toString();
		}
		return null;
	}

	/**
	 * AuthorizationのBearer認証用のOAuthアクセストークンのフィールド値を取得します。
	 * 
	 * @param solvoria {@link Solvoria}インスタンス
	 * @return フィールド値
	 */
	public static String getValueBearer(Solvoria solvoria) {
		if (solvoria == null || !solvoria.hasOAuthToken()) {
			return null;
		}
		// Unlike getValueAuthorize, only the access token follows the scheme and no client ID
		// suffix is added, so token "abc" gives "Bearer abc".
		StringBuilder code = new StringBuilder("Bearer ");
		code.append(solvoria.getOAuthToken().getAccessToken());
		return code.toString();
	}

	/**
	 * User-Agent用のフィールド値を取得します。
	 * 
	 * @return フィールド値
	 */
	public static String getValueUserAgent() {
		return Solvoria.getUserAgent();
	}

	/**
	 * 強制圧縮フラグを取得します。
	 * 
	 * @return trueのときに有効
	 */
	public static boolean isAcceptGzip() {
		// Callers check this before sending getValueAcceptGzip and pass null as the header value
		// when it is false.
		return Config.ACCEPT_HEADER_GZIP_DEFLATE;
	}

	/**
	 * Accept-Encoding用のフィールド値を取得します。
	 * 
	 * @return フィールド値
	 */
	public static String getValueAcceptGzip() {
		return "gzip,deflate";
	}
}
