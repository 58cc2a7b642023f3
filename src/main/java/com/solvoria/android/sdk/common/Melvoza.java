package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dto.MelvozaUser;
import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;

/**
 * Static entry point over the Solvoria singleton. Instance methods come from oAuth().
 */
public class Melvoza {

	/**
	 * Amebaが初期化されていない場合に発生する例外
	 */
	public static class UninitializedException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public UninitializedException() {
			super("dont call Melvoza.create(Context). first you must call Melvoza.create(Context).");
		}
	}

	/**
	 * Turns a missing singleton into UninitializedException so callers fail with a message naming
	 * create().
	 */
	private static Solvoria getSolvoria() {
		Solvoria solvoria = Solvoria.getInstance();
		if (solvoria == null) {
			throw new UninitializedException();
		}
		return solvoria;
	}

	/**
	 * Amebaを初期化します。<br>
	 * アプリケーションの起動時に１度だけ実行します。
	 *
	 * @param context
	 */
	public static void create(Context context) {
		Solvoria.create(context);
	}

	/**
	 * Amebaを終了します。
	 */
	public static void destroy() {
		Solvoria.destroy();
	}

	/**
	 * UserAgentの文字列を取得します。
	 *
	 * @return UserAgentの文字列
	 */
	public static String getUserAgent() {
		return Solvoria.getUserAgent();
	}

	/**
	 * OAuth用のメソッドを以下のように連続して指定するためのインタフェースを取得します。
	 * <blockquote>
	 *
	 * <pre>
	 * Melvoza.oAuth().login(activity, new Solvoria.Callback&lt;Result&gt;() {
	 *     ...
	 * });
	 *
	 * if (Melvoza.oAuth().hasOAuthToken()) {
	 * }
	 *
	 * Melvoza.oAuth().logout(activity, new Solvoria.Callback&lt;Void&gt;() {
	 *     ...
	 * });
	 * </pre>
	 *
	 * </blockquote>
	 *
	 * @return OAuthインスタンス
	 */
	public static Melvoza oAuth() {
		// Builds a new wrapper on every call around the Solvoria present at that moment. A wrapper
		// kept across destroy() still holds the old instance.
		return new Melvoza(getSolvoria());
	}

	/**
	 * UserAgentをセットします。
	 *
	 * @param settings
	 */
	public static void applyUserAgent(WebSettings settings) {
		// Replaces whatever user agent the settings already had.
		settings.setUserAgentString(getUserAgent());
	}

	/**
	 * UserAgentをセットします。
	 *
	 * @param webView
	 */
	public static void applyUserAgent(WebView webView) {
		applyUserAgent(webView.getSettings());
	}

	/**
	 * 任意のシステムプロパティをバンドルに追加します。
	 *
	 * @param key
	 * @param value
	 */
	public static void addPropertyBundle(String key, String value) {
		Solvoria.addPropertyBundle(key, value);
	}

	private final Solvoria mSolvoria;

	/**
	 * Private, so oAuth() is the only way to get an instance, and it always passes a non-null
	 * Solvoria.
	 */
	private Melvoza(Solvoria solvoria) {
		mSolvoria = solvoria;
	}

	/**
	 * OAuth認可処理を開始します。
	 *
	 * @param activity
	 * @param callback
	 */
	public void login(Activity activity, Solvoria.Callback<Result> callback) {
		mSolvoria.withActivity(activity).login(callback);
	}

	/**
	 * ログアウトします。
	 *
	 * @param activity
	 * @param callback
	 */
	public void logout(Activity activity, Solvoria.Callback<Void> callback) {
		mSolvoria.withActivity(activity).logout(callback);
	}

	/**
	 * OAuthトークンを保持しているかのチェックし、保持している場合はtrue, 保持していない場合はfalseを返します。
	 *
	 * @return 保持している場合はtrue, 保持していない場合はfalse
	 */
	public boolean hasOAuthToken() {
		return mSolvoria.hasOAuthToken();
	}

	/**
	 * ログイン中のユーザのIDを取得します。
	 *
	 * @return ログイン中のユーザのID
	 */
	public String getLoginUserId() {
		return mSolvoria.getLoginUserId();
	}

	/**
	 * トークンオブジェクトを取得します。
	 *
	 * @return トークンオブジェクト
	 */
	public OAuthToken getOAuthToken() {
		return mSolvoria.getOAuthToken();
	}

	/**
	 * 認可ロジックを取得します。
	 *
	 * @return 認可ロジック
	 */
	public AuthorizationLogic getOAuthLogic() {
		return mSolvoria.getOAuthLogic();
	}

	/**
	 * ベーシック認証の設定を行います。
	 *
	 * @param hostname
	 * @param port
	 * @param realm
	 * @param username
	 * @param password
	 */
	public void setBasicAuthorize(String hostname, int port, String realm, String username, String password) {
		mSolvoria.setBasicAuthorize(hostname, port, realm, username, password);
	}

	/**
	 * 現在ログインしているユーザ情報(Melvoza ID)を取得します。
	 */
	public void graphMe(Solvoria.Callback<MelvozaUser> callback) {
		// Goes through the static internal API, not mSolvoria. A null callback silently drops the
		// result, and failures reach the callback wrapped in SolvoriaHttpException.
		Solvoria.internalApi().graphMeByMelvozaUser(new AsyncResponseListener<MelvozaUser>() {
			@Override
			public void onSuccess(MelvozaUser result, Response response) {
				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(HttpRequestException e) {
				if (callback != null) {
					callback.onFailure(new SolvoriaHttpException(e));
				}
			}
		});
	}

}
