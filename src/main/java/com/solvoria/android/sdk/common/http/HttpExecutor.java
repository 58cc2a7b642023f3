/*
 * Runs one API request through a requester picked from the request's settings, and turns the
 * response body into a T through an optional converter. executeSync does this on the calling
 * thread. executeAsync stores the target class and listener, then hands this executor to the
 * dispatcher. dispatch runs the same work and posts success or failure to the main thread.
 * Conversion failures are wrapped as HttpRequestException, so callers see one checked failure
 * type.
 */
package com.solvoria.android.sdk.common.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class HttpExecutor<T> {

	/** This class simple name */
	private static final String TAG = HttpExecutor.class.getSimpleName();

	/** Set true if display log, false turn off. */
	public static final boolean DEBUG = HttpConfig.IS_DEBUG;

	/**
	 * Set only by executeAsync, and dispatch calls it without a null check, so dispatch must run
	 * only after executeAsync.
	 */
	private AsyncResponseListener<T> mListener;

	private Class<T> mClazz;

	/**
	 * Bound to the main looper, so listener callbacks run on the main thread whichever thread
	 * calls dispatch.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** Dispatcher running asynchronous requests. */
	private final AsyncDispatcher mAsyncDispatcher;

	/** HttpRequester object. */
	protected final HttpRequester mHttpRequester;

	/** HttpResponseConverter object. */
	protected final HttpResponseConverter mHttpResponseConverter;

	/** HttpMethod object */
	protected final HttpMethod mHttpMethod;
	
	/**
	 * Copied from the API settings. A value above zero is passed to the dispatcher with the
	 * executor; zero or less uses the dispatcher's call without a timeout.
	 */
	private final int mTimeout;
	
	/**
	 * Constructor.
	 */
	protected HttpExecutor(AsyncDispatcher dispatcher, ApiRequest apiRequest, HttpMethod method, HttpResponseConverter converter) {
		mAsyncDispatcher = dispatcher;

		// The request's flag picks the Apache HttpClient requester; otherwise the URLConnection
		// one is used.
		if (apiRequest.mIsUseHttpClient) {
			mHttpRequester = new HttpRequesterHttpClient(apiRequest);
		} else {
			mHttpRequester = new HttpRequesterUrlConnection(apiRequest);
		}

		mHttpMethod = method;
		mHttpResponseConverter = converter;
		mTimeout = apiRequest.getApiSetting().apiTimeout;
	}
	
	protected HttpExecutor(ApiRequest apiRequest, HttpMethod method, HttpResponseConverter converter) {
		// Uses the dispatcher of the shared core, so every executor built this way queues on the
		// same dispatcher.
		this(ApiExecutor.getCore().getDispatcher(), apiRequest, method, converter);
	}

	private SyncResponse<T> execute(Class<T> clazz) throws HttpRequestException {
		try {
			// An HttpRequestException from the requester, such as a status of 300 or more, passes
			// through unchanged; only conversion errors are wrapped below.
			final Response response = mHttpRequester.execute(mHttpMethod);
			return new SyncResponse<T>(parseResponse(response, clazz), response); 
		} catch (HttpResponseConvertException e) {
			throw new HttpRequestException(e);
		}
	}

	/**
	 * call mHttpRequester.cancel()
	 */
	void cancel() {
		mHttpRequester.cancel();
	}

	/**
	 * A null body always fails. Without a converter, the raw string itself is cast to T. A
	 * converter that returns null also fails, so callers never receive null.
	 */
	protected T convertResponseStringBody(String resultBody, Class<T> clazz) throws HttpResponseConvertException {
		// without a converter the raw body is returned
		Object result = resultBody;

		if (resultBody == null) {
			throw new HttpResponseConvertException("convert error. body is null.");
		}

		if (mHttpResponseConverter != null) {
			result = mHttpResponseConverter.convert(resultBody, clazz);
		}

		if (result != null) {
			return (T) result;
		} else {
			throw new HttpResponseConvertException("convert error.");
		}
	}

	/**
	 * The result is captured before posting, so the Runnable delivers it later on the main thread.
	 * Only HttpRequestException is caught here; runtime exceptions propagate to the caller of
	 * dispatch.
	 */
	void dispatch() {
		try {
			final SyncResponse<T> response = execute(mClazz);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onSuccess(response.getObject(), response.getResponse());
				}
			});
		} catch (final HttpRequestException e) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onFailure(e);
				}
			});
		}
	}

	/**
	 * execute api request asynchronously.
	 * @return this executor
	 */
	HttpExecutor<T> executeAsync(Class<T> clazz, AsyncResponseListener<T> listener) {
		mClazz = clazz;
		mListener = listener;
		if (mTimeout > 0) {
			mAsyncDispatcher.execute(this, mTimeout);
		} else {
			mAsyncDispatcher.execute(this);
		}
		return this;
	}

	/**
	 * execute api request synchronously.
	 * @param clazz parse object Class
	 * @throws HttpRequestException if api request failure.
	 */
	SyncResponse<T> executeSync(Class<T> clazz) throws HttpRequestException {
		// Also records the class, so a later dispatch on this executor would use the same target
		// type.
		mClazz = clazz;
		return execute(mClazz);
	}

	/**
	 * parse api result<br>
	 * 
	 * @param response api response
	 * @return parse result
	 * @throws HttpResponseConvertException conversion error.
	 */
	protected T parseResponse(Response response, Class<T> clazz) throws HttpResponseConvertException {
		// Only the string body is converted, so an image response, which carries a Bitmap, reaches
		// the converter with whatever getStringBody returns.
		if (DEBUG) Log.d(TAG, "received " + response);

		return convertResponseStringBody(response.getStringBody(), clazz);
	}
}
