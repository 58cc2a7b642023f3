package com.solvoria.android.sdk.common.http;

import android.text.TextUtils;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 外部IFに対するリクエストを持つクラス.
 * 本クラスの継承クラスを利用して各HTTPリクエストを発行することで外部IFにアクセス可能にする.
 *
 */
public abstract class ApiRequest {

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * HTTPリクエストヘッダーのユーザエージェント.
	 */
	public static final String USER_AGENT = "User-Agent";

	/**
	 * HTTPリクエストヘッダーのAccept-Languageエージェント.
	 */
	public static final String ACCEPT_LANGUAGE = "Accept-Language";

	/**
	* HTTPリクエストヘッダーのAccept-Encodingエージェント.
	*/
	public static final String ACCEPT_ENCODING = "Accept-Encoding";

	/**
	* HTTPリクエストヘッダーのContent-Typeエージェント.
	*/
	public static final String CONTENT_TYPE = "Content-Type";

	private final String mUrl;
	private final String mCharset;
	private final Map<String, String> mHeaders;
	private final Map<String, String> mParams;
	private final ApiSetting mApiSetting;

	public final boolean mIsUseHttpClient;

	/**
	 * Requestの生成.
	 * 
	 * @param request
	 *            生成元
	 */
	protected ApiRequest(final Builder request) {
		// The builder's maps and ApiSetting are shared, not copied. Later calls on the same
		// builder also change requests it has already created.
		this.mUrl = request.url;
		this.mHeaders = request.headers;
		this.mParams = request.params;
		this.mApiSetting = request.apiSetting;
		// A null or empty charset falls back to UTF-8.
		this.mCharset = !TextUtils.isEmpty(request.charset) ? request.charset : DEFAULT_CHARSET;
		this.mIsUseHttpClient = request.mIsUseHttpClient;
	}
	
	/**
	 * ビルダーを開始する
	 * 
	 * @param url リクエスト対象の外部IFのURL
	 * @return Builder
	 */
	public static Builder build(String url) {
		return new Builder(url);
	}

	/**
	 * HTTPリクエストを実行するDelete実行クラス
	 */
	public <T> ApiExecutor<T> delete(Class<T> clazz, HttpResponseConverter converter) {
		return  ApiExecutor.delete(this, clazz, converter);
	}

	/**
	 * HTTPリクエストを実行するGet実行クラス
	 */
	public <T> ApiExecutor<T> get(Class<T> clazz, HttpResponseConverter converter) {
		return ApiExecutor.get(this, clazz, converter);
	}

	/**
	 * 設定を取得する
	 * 
	 * @return 設定
	 */
	protected ApiSetting getApiSetting() {
		return mApiSetting;
	}

	/**
	 * 文字コードを文字列で返す
	 * 
	 * @return 文字コードを文字列
	 */
	protected String getCharset() {
		return mCharset;
	}
	
	/**
	 * リクエストデータを返す.
	 * 
	 * @return リクエストデータ
	 * @throws HttpRequestException 常に発生する
	 */
	@Deprecated
	public HttpEntity getEntity() throws HttpRequestException {
		throw new HttpRequestException("unsupported usage.");
	}
	
	/**
	 * Content-Typeを返す.
	 * 
	 * @return Content-Type
	 */
	public abstract String getContentType();

	/**
	 * 設定されたパラメーターを取得する
	 * 
	 * @return パラメーターのマップ
	 */
	protected Map<String, String> getParameters() {
		return mParams;
	}

	/**
	 * HTTPリクエストヘッダーを設定する.
	 * 
	 * @return (キー:名称、値:値)のMap
	 */
	protected Map<String, String> getRequestHeaders() {
		return mHeaders;
	}

	/**
	 * URLを取得する
	 * 
	 * @return URL
	 */
	protected String getUrl() {
		return mUrl;
	}

	/**
	 * HTTPリクエストを実行するPOST実行クラス
	 */
	public <T> ApiExecutor<T> post(Class<T> clazz, HttpResponseConverter converter) {
		return ApiExecutor.post(this, clazz, converter);
	}

	/**
	 * HTTPリクエストを実行するPUT実行クラス
	 */
	public <T> ApiExecutor<T> put(Class<T> clazz, HttpResponseConverter converter) {
		return ApiExecutor.put(this, clazz, converter);
	}
	
	/**
	 * HTTPリクエストを実行するDelete実行クラス.
	 */
	public ApiExecutor<String> delete() {
		return delete(String.class, null);
	}

	/**
	 * HTTPリクエストを実行するGET実行クラス.
	 */
	public ApiExecutor<String> get() {
		return get(String.class, null);
	}

	/**
	 * HTTPリクエストを実行するPOST実行クラス
	 */
	public ApiExecutor<String> post() {
		return post(String.class, null);
	}
	
	/**
	 * HTTPリクエストを実行するPUT実行クラス
	 */
	public ApiExecutor<String> put() {
		return put(String.class, null);
	}
	
	/**
	 * クエリパラメーターが付加されたリクエストURLを取得する
	 * 
	 * @return URL
	 */
	public abstract String getRequestUrl();

	/**
	 * リクエストデータを指定されたoutputStreamに出力する
	 * 
	 * @param outputStream
	 * @throws HttpRequestException
	 */
	public abstract void writeToOutput(OutputStream outputStream) throws HttpRequestException;

	/**
	 * Obtained through ApiRequest.build(url). Each create method builds a request from the
	 * builder's current state.
	 */
	public static class Builder {

		private final String url;
		private final Map<String, String> headers = new HashMap<String, String>();
		private final Map<String, String> params = new HashMap<String, String>();
		private final ApiSetting apiSetting;
		private String charset;
		private boolean mIsUseHttpClient;

		Builder(String url) {
			super();
			// Each builder gets its own ApiSetting. Timeouts left unset keep ApiSetting's own
			// values.
			this.apiSetting = new ApiSetting();
			this.url = url;
		}
		
		/**
		 * Accept-Encoding のヘッダーを設定する
		 * 
		 * @param encoding エンコーディング
		 * @return this
		 */
		public Builder acceptEncoding(final String encoding) {
			// Replaces any Accept-Encoding set earlier, including one set through header().
			header(ACCEPT_ENCODING, encoding);
			return this;
		}

		/**
		 * Accept-language のヘッダーを設定する
		 * 
		 * @param lang 言語設定
		 * @return this
		 */
		public Builder acceptLanguage(final String lang) {
			header(ACCEPT_LANGUAGE, lang);
			return this;
		}

		/**
		 * 文字コードを設定する
		 * 
		 * @param charset 文字コード
		 */
		public Builder charset(final String charset) {
			this.charset = charset;
			return this;
		}


		/**
		 * ApiRequestを生成する
		 * 
		 * @return ApiRequest
		 */
		public RequestPlain create() {
			return new RequestPlain(this);
		}
		
		/**
		 * ApiRequestを生成する
		 * 
		 * @return ApiRequest
		 */
		public RequestFormUrlEncoded createFormUrlEncoded() {
			return new RequestFormUrlEncoded(this);
		}
		
		/**
		 * ApiRequestを生成する
		 * 
		 * @return ApiRequest
		 */
		public RequestMultipart createMultiPart(String string) {
			return new RequestMultipart(this, string);
		}
		
		/**
		 * ApiRequestを生成する
		 * 
		 * @return ApiRequest
		 */
		public RequestMultipart createMultiPart() {
			return new RequestMultipart(this);
		}
		
		/**
		 * HTTPヘッダーを設定する
		 * 
		 * @param key ヘッダーキー
		 * @param value ヘッダー値
		 * @return this
		 */
		public Builder header(final String key, final String value) {
			// Null or empty keys are ignored, but a null value is stored. Keys are case-sensitive,
			// so "user-agent" and "User-Agent" become two headers. A repeated key replaces the
			// earlier value.
			if (!TextUtils.isEmpty(key)) {
				headers.put(key, value);
			}
			return this;
		}
		
		/**
		 * HTTPヘッダーを設定する
		 * 
		 * @param values ヘッダーキー、値のマップ
		 * @return this
		 */
		public Builder header(final Map<String, String> values) {
			// A null map is ignored. Entries override existing keys, and unlike the single-key
			// form, empty keys are not filtered out.
			if (values != null) {
				headers.putAll(values);
			}
			return this;
		}

		/**
		 * パラメーターを設定する
		 * 
		 * @param key キー
		 * @param value パラメーター値
		 * @return this
		 */
		public Builder parameter(final String key, final String value) {
			// Same rules as header: empty keys are skipped and repeated keys are replaced.
			if (!TextUtils.isEmpty(key)) {
				params.put(key, value);
			}
			return this;
		}
		
		/**
		 * パラメーターを設定する
		 * 
		 * @param values ヘッダーキー、値のマップ
		 * @return this
		 */
		public Builder parameter(final Map<String, String> values) {
			// A null map is ignored. Unlike the single-key form, empty keys are not filtered out.
			if (values != null) {
				params.putAll(values);
			}
			return this;
		}

		/**
		 * パラメーターを設定する
		 * 
		 * @param key キー
		 * @param value パラメーター値
		 * @return this
		 */
		public Builder parameter(final String key, boolean value) {
			// Stored as "true" or "false".
			return parameter(key, String.valueOf(value));
		}

		/**
		 * パラメーターを設定する
		 * 
		 * @param key キー
		 * @param value パラメーター値
		 * @return this
		 */
		public Builder parameter(final String key, int value) {
			// Stored in decimal, for example 42 becomes "42" and -1 becomes "-1".
			return parameter(key, String.valueOf(value));
		}

		/**
		 * パラメーターを設定する
		 * 
		 * @param key キー
		 * @param value パラメーター値
		 * @return this
		 */
		public Builder parameter(final String key, long value) {
			return parameter(key, String.valueOf(value));
		}

		/**
		 * API としてのタイムアウトを設定する
		 * 
		 * @param timeout 実効可能時間(0 または無効の値の場合キャンセルとは判定しない)
		 * @return this
		 */
		public Builder setApiTimeout(int timeout) {
			this.apiSetting.apiTimeout = timeout;
			return this;
		}
		
		/**
		 * 通信に対するコネクションタイムアウトを設定する
		 * (HttpRequestException が発生する)
		 * 
		 * @param timeout 実効可能時間
		 * @return this
		 */
		public Builder setConnectTimeout(int timeout) {
			this.apiSetting.connectTimeout = timeout;
			return this;
		}

		/**
		 * 通信に対するデータ読み取りタイムアウトを設定する
		 * (HttpRequestException が発生する)
		 * 
		 * @param timeout 実効可能時間
		 * @return this
		 */
		public Builder setReadTimeout(int timeout) {
			this.apiSetting.readTimeout = timeout;
			return this;
		}

		public Builder setStopRedirect(boolean isStopRedirect) {
			this.apiSetting.isStopRedirect = isStopRedirect;
			return this;
		}
		
		public Builder useHttpClient() {
			this.mIsUseHttpClient = true;
			return this;
		}

		/**
		 * User-Agent のヘッダーを設定する
		 * 
		 * @param userAgent UserAgent文字列
		 * @return this
		 */
		public Builder userAgent(final String userAgent) {
			header(USER_AGENT, userAgent);
			return this;
		}

	}
}
