/*
 * Builds and runs HTTP requests against a process-wide ExecutorCore created by open(Context). The
 * static get, post, put and delete factories pair an ApiRequest, a result class and a converter
 * with a new HttpExecutor bound to the core's AsyncDispatcher. The returned instance then runs
 * that executor through executeAsync or executeSync, or stops it with cancel. open must come
 * before any factory call.
 */
package com.solvoria.android.sdk.common.http;

import android.content.Context;
import android.webkit.CookieSyncManager;

/**
 * 処理系情報を管理するクラス
 */
public class ApiExecutor<T> {

	private Class<T> mClazz;
	private HttpExecutor<T> mHttpExecutor;

	/**
	 * Set only by open; getCore throws until then, so every factory call fails if open has not
	 * run.
	 */
	private static ExecutorCore sSingleton;

	/**
	 * HTTPリクエストを実行するDelete実行クラス
	 */
	public static <T> ApiExecutor<T> delete(ApiRequest request, Class<T> clazz, HttpResponseConverter converter) {
		return new ApiExecutor<T>(clazz, new HttpExecutor<T>(getCore().getDispatcher(), request, HttpMethod.DELETE, converter));
	}

	/**
	 * HTTPリクエストを実行するget実行クラス
	 */
	public static <T> ApiExecutor<T> get(ApiRequest request, Class<T> clazz, HttpResponseConverter converter) {
		return new ApiExecutor<T>(clazz, new HttpExecutor<T>(getCore().getDispatcher(), request, HttpMethod.GET, converter));
	}

	/**
	 * 設定情報を取得
	 */
	static ExecutorCore getCore() {
		if (sSingleton == null) {
			throw new IllegalStateException("must call open() in first.");
		}
		return sSingleton;
	}

	public static void open(Context context) {
		if (sSingleton != null) {
			// Reopening stops the previous core's network observation before replacing it, so its
			// broadcast receiver is not left registered.
			sSingleton.destory();
		}
		sSingleton = new ExecutorCore(context);
		// CookieSyncManager requires createInstance before its getInstance can be used, and open
		// is where that happens.
		CookieSyncManager.createInstance(context);
	}

	/**
	 * HTTPリクエストを実行するPOST実行クラス
	 */
	public static <T> ApiExecutor<T> post(ApiRequest request, Class<T> clazz, HttpResponseConverter converter) {
		return new ApiExecutor<T>(clazz, new HttpExecutor<T>(getCore().getDispatcher(), request, HttpMethod.POST, converter));
	}

	/**
	 * HTTPリクエストを実行するPut実行クラス
	 */
	public static <T> ApiExecutor<T> put(ApiRequest request, Class<T> clazz, HttpResponseConverter converter) {
		return new ApiExecutor<T>(clazz, new HttpExecutor<T>(getCore().getDispatcher(), request, HttpMethod.PUT, converter));
	}
	
	/**
	 * Basic認証を設定する
	 * 
	 * @param host ホスト名
	 * @param port ポート番号
	 * @param user ユーザ名
	 * @param password パスワード
	 */
	public static void setBasicAuthorize(String host, int port, String user, String password) {
		HttpRequesterUrlConnection.setBasicAuthorize(host, user, password);
	}

	public static void shutdown() {
		// There is nothing to stop before open; otherwise only the current core's network
		// observation is stopped.
		if (sSingleton == null) {
			return;
		}
		sSingleton.destory();
	}

	protected ApiExecutor(Class<T> clazz, HttpExecutor<T> httpExecutor) {
		this.mClazz = clazz;
		this.mHttpExecutor = httpExecutor;
	}

	/**
	 * 通信をキャンセルする
	 */
	public void cancel() {
		mHttpExecutor.cancel();
	}
	
	/**
	 * APIを非同期で実行する
	 * 
	 * @param listener 実行結果を受け取るリスナー
	 * @return 本インスタンス
	 */
	public ApiExecutor<T> executeAsync(AsyncResponseListener<T> listener) {
		mHttpExecutor.executeAsync(mClazz, listener);
		return this;
	}

	/**
	 * APIを同期で実行する
	 * 
	 * @return 実行結果のレスポンス
	 * @throws HttpRequestException 実行時エラー
	 */
	public SyncResponse<T> executeSync() throws HttpRequestException {
		return mHttpExecutor.executeSync(mClazz);
	}
	
	/**
	 * HTTPリクエストを実行するDELETE実行クラス.
	 */
	public static ApiExecutor<String> delete(ApiRequest request) {
		// The result type is String, and the converter passed on is null.
		return delete(request, String.class, null);
	}

	/**
	 * HTTPリクエストを実行するGET実行クラス.
	 */
	public static ApiExecutor<String> get(ApiRequest request) {
		return get(request, String.class, null);
	}

	/**
	 * HTTPリクエストを実行するPOST実行クラス
	 */
	public static ApiExecutor<String> post(ApiRequest request) {
		return post(request, String.class, null);
	}
	
	/**
	 * HTTPリクエストを実行するPUT実行クラス
	 */
	public static ApiExecutor<String> put(ApiRequest request) {
		return put(request, String.class, null);
	}
	
	/**
	 * 設定情報
	 */
	static class ExecutorCore {

		private final Context mContext;

		private final AsyncDispatcher mAsyncDispatcher;

		ExecutorCore(Context context) {
			// Keeps the application context, so the static core does not hold on to an Activity
			// passed to open.
			this.mContext = context.getApplicationContext();
			this.mAsyncDispatcher = new AsyncDispatcher();
			// Starts observing network changes at once; without ACCESS_NETWORK_STATE the
			// dispatcher keeps its default pool of 3 threads.
			this.mAsyncDispatcher.startObserveNetworkState(mContext);
		}

		void destory() {
			mAsyncDispatcher.stopObserveNetworkState(mContext);
		}

		AsyncDispatcher getDispatcher() {
			return mAsyncDispatcher;
		}
	}
}
