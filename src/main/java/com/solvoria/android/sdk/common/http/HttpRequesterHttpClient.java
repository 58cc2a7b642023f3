/*
 * Performs GET, POST, PUT and DELETE for an ApiRequest through one static Apache HttpClient shared
 * by every instance, so cookies, credentials and pooled connections set through the static helpers
 * apply to all requests. execute picks a method builder, which attaches the entity as a body only
 * for POST and PUT, and passes its Content-Type as an extra header to executeHttpRequest. That
 * method adds the request headers and runs the call. It reads an image body as a Bitmap and any
 * other body as a UTF-8 string, and throws HttpRequestException with status and body for a status
 * of 300 or more.
 */
package com.solvoria.android.sdk.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

class HttpRequesterHttpClient implements HttpRequester {

	/** This class simple name */
	public static final String TAG = HttpRequesterHttpClient.class.getSimpleName();

	/** Set true if display log, false turn off. */
	public static final boolean DEBUG = HttpConfig.IS_DEBUG;

	/**
	 * Statuses below this count as success; for example 204 returns normally, while 404 or an
	 * unfollowed 304 throws.
	 */
	private static final int STATUS_CODE_OK_LIMIT = 300;

	/**
	 * Built once at class load with the configured timeouts. The thread-safe connection manager
	 * lets several instances execute on it at the same time.
	 */
	private static HttpClient sHttpClient =
	createHttpClient(HttpConfig.CONNECTION_TIMEOUT, HttpConfig.SOCKET_TIMEOUT);

	private final ApiRequest mApiRequest;

	private HttpRequestBase mCurrentHttpRequest;

	/**
	 * Constructor.
	 */
	HttpRequesterHttpClient(ApiRequest apiRequest) {
		mApiRequest = apiRequest;
	}

	/**
	 * BufferedHttpEntity reads the whole entity into memory before decoding. An OutOfMemoryError
	 * becomes an IOException only from API 9 on, where the IOException(Throwable) constructor
	 * exists; below that it is rethrown as is.
	 */
	private static Bitmap convertEntityToBitmap(HttpEntity entity) throws IOException {
		try {
			return BitmapFactory.decodeStream(new BufferedHttpEntity(entity).getContent());
		} catch (OutOfMemoryError e) {
			if (Build.VERSION.SDK_INT < 9) {
				throw e;
			} else {
				throw new IOException(e);
			}
		}
	}

	/**
	 * Returns "" when there is no entity stream. It gunzips only when Content-Encoding is exactly
	 * "gzip", copies 1024 chars at a time, and closes the stream even if reading fails.
	 */
	private String convertStreamToString(InputStream inputStream, String encoding, String contentEncoding) throws IOException {
		if (inputStream != null) {
			try {
				if ("gzip".equals(contentEncoding)) {
					inputStream = new GZIPInputStream(inputStream);
				}

				Writer writer = new StringWriter();

				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(new InputStreamReader(inputStream, encoding));
					int readCount = 0;
					while ((readCount = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, readCount);
					}
				} finally {
					inputStream.close();
				}

				return writer.toString();
			} catch (OutOfMemoryError e) {
				if (Build.VERSION.SDK_INT < 9) {
					throw e;
				} else {
					throw new IOException(e);
				}
			}
		} else {
			return "";
		}
	}

	/**
	 * Registers plain http on port 80 and https on port 443, and turns on redirect following, so
	 * most 3xx responses are resolved before the status check.
	 */
	private static final DefaultHttpClient createHttpClient(int connectionTimeout, int socketTimeout) {
		final SchemeRegistry schemeRegistry = new SchemeRegistry();

		final PlainSocketFactory plain = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", plain, 80));

		final SSLSocketFactory ssl = SSLSocketFactoryCompat.getSocketFactory();
		schemeRegistry.register(new Scheme("https", ssl, 443));

		HttpParams params = createHttpParams(connectionTimeout, socketTimeout);
		HttpClientParams.setRedirecting(params, true);
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		if (DEBUG) Log.d(TAG, "createHttpParams : connectionTimeout = " + connectionTimeout
				+ ", socketTimeout = " + socketTimeout);

		final DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);

		return httpClient;
	}

	private static final HttpParams createHttpParams(int connectionTimeout, int socketTimeout) {
		final HttpParams httpParams = new BasicHttpParams();
		// Stale checking is off. executeHttpRequest instead closes expired pooled connections
		// before each call.
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, 1024 * 8);

		return httpParams;
	}

	/**
	 * Extra headers are set first and the ApiRequest headers after them. setHeader replaces a
	 * header of the same name, so a request header named Content-Type overrides the one taken from
	 * the entity.
	 */
	private Response executeHttpRequest(HttpRequestBase request, Header ... additionalHeaders) throws HttpRequestException {
		mCurrentHttpRequest = request;

		if (DEBUG) Log.d(TAG, "executing HttpRequest for: " + request.getURI().toString());

		if (DEBUG) showCookies();

		if (additionalHeaders != null && additionalHeaders.length > 0) {
			for (Header header : additionalHeaders) {
				request.setHeader(header);
				if (header != null) {
					if(DEBUG)
						Log.d(TAG, "headers :" + header.getName() + " : " + header.getValue());
				}
			}
		}

		// request headers
		Map<String, String> headers = mApiRequest.getRequestHeaders();
		if (headers != null && headers.size() > 0) {
			Set<Map.Entry<String, String>> entrySet = headers.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				request.setHeader(entry.getKey(), entry.getValue());
				if(DEBUG)
					Log.d(TAG, "headers :" + entry.getKey() + " : " + entry.getValue());
			}
		}

		try {
			// A fresh context per call keeps per-request state apart, while cookies and
			// credentials stay on the shared client.
			final BasicHttpContext httpContext = new BasicHttpContext();
			sHttpClient.getConnectionManager().closeExpiredConnections();
			HttpResponse httpResponse = sHttpClient.execute(request, httpContext);
			try {
				final int statusCode = httpResponse.getStatusLine().getStatusCode();
				String contentType = getHeader(httpResponse, "Content-Type");
				Map<String, List<String>> responseHeaders = getHeaders(httpResponse);
				Response result = new Response(statusCode, Response.ContentType.create(contentType), responseHeaders);
				if (DEBUG) {
					Log.d(TAG, "--- response headers ---");
					logStringMap(responseHeaders);
				}
				// A prefix match, so "image/png" or "image/jpeg" is decoded as a Bitmap and no
				// string body is set.
				if (contentType != null && contentType.startsWith("image")) {
					// binary data(image)
					result.setBitmapBody(convertEntityToBitmap(httpResponse.getEntity()));
				} else {
					HttpEntity entity = httpResponse.getEntity();
					// Always decodes as UTF-8, whatever charset the Content-Type names.
					result.setStringBody(convertStreamToString(entity != null ? entity.getContent() : null, "UTF-8", getHeader(httpResponse, "Content-Encoding")));
				}

				// The body is read before this check, so a 500 response's error text travels in
				// the exception. HttpRequestException is not an IOException or RuntimeException,
				// so the catches below pass it through unchanged.
				if (statusCode >= STATUS_CODE_OK_LIMIT) {
					throw new HttpRequestException().addStatusCode(statusCode).addBody(result.getStringBody());
				} else {
					return result;
				}

			} catch (ParseException e) {
				throw new HttpRequestException(e);
			}
		} catch (ClientProtocolException e) {
			throw new HttpRequestException(e);
		} catch (IOException e) {
			throw new HttpRequestException(e);
		} catch (RuntimeException e) {
			// Other runtime failures, such as a request URI without a host, are wrapped with the
			// URL in the message.
			throw new HttpRequestException("URL=" + request.getURI().toString(), e);
		}
	}

	public static List<Cookie> getCookie() {
		return ((DefaultHttpClient) sHttpClient).getCookieStore().getCookies();
	}

	private static String getHeader(HttpResponse httpResponse, String key) {
		Header header = httpResponse.getFirstHeader(key);
		return header !=null ? header.getValue() : null;
	}

	/**
	 * Groups repeated headers under one key in arrival order; two Set-Cookie headers give one key
	 * holding two values. Keys keep the server's case, so lookups in this HashMap are
	 * case-sensitive.
	 */
	private static Map<String, List<String>> getHeaders(HttpResponse httpResponse) {
		Map<String, List<String>> headers = new HashMap<String, List<String>>();
		Header[] allHeaders = httpResponse.getAllHeaders();

		for (Header header : allHeaders) {
			String key = header.getName();
			if (headers.containsKey(key)) {
				headers.get(key).add(header.getValue());
			} else {
				List<String> list = new ArrayList<String>();
				list.add(header.getValue());
				headers.put(key, list);
			}
		}
		return headers;
	}

	private static void logStringMap(Map<String, List<String>> map) {
		for (String key : map.keySet()) {
			for (String value : map.get(key)) {
				Log.d(TAG, key + ": " + value);
			}
		}
	}

	/**
	 * Clears the shared store, so every instance loses its cookies.
	 */
	public static void removeAllCookie() {
		CookieStore cs = ((DefaultHttpClient) sHttpClient).getCookieStore();
		cs.clear();
		((DefaultHttpClient) sHttpClient).setCookieStore(cs);
	}

	/**
	 * Credentials are scoped to this host and port on the shared client and apply to every later
	 * request that matches that scope.
	 */
	public static void setBasicAuthorize(String host, int port, String user, String passwd) {
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, passwd);
		AuthScope scope = new AuthScope(host, port);
		((DefaultHttpClient) sHttpClient).getCredentialsProvider().setCredentials(scope, credentials);
	}

	/**
	 * A null or empty list changes nothing, and cookie values are masked in the log.
	 */
	public static void setCookie(List<BasicClientCookie> cookies) {
		if (cookies != null && !cookies.isEmpty()) {
			CookieStore cs = ((DefaultHttpClient) sHttpClient).getCookieStore();
			for (BasicClientCookie cookie : cookies) {
				cs.addCookie(cookie);
				if (DEBUG) Log.d(TAG, "add cookie domain = " + cookie.getDomain()
						+ ", path = " + cookie.getPath() + ", name " + cookie.getName()
						+ ", value = ***");
			}
			((DefaultHttpClient) sHttpClient).setCookieStore(cs);
		}
	}

	private void showCookies() {
		List<Cookie> list = ((DefaultHttpClient) sHttpClient).getCookieStore().getCookies();

		for (Cookie cookie : list) {
			Log.d(TAG, "cookie domain = " + cookie.getDomain()
					+ ", path = " + cookie.getPath() + ", name " + cookie.getName()
					+ ", value = ***");
		}
	}

	@Override
	public void cancel() {
		abortHttpRequest();
	}

	void abortHttpRequest() {
	}

	/**
	 * DELETE, like GET, sends no body; only the entity's Content-Type is passed along as a header.
	 */
	Response delete() throws HttpRequestException {
		HttpDelete httpDelete = new HttpDelete(mApiRequest.getRequestUrl());
		HttpEntity entity = mApiRequest.getEntity();
		if(entity != null) {
			return executeHttpRequest(httpDelete, entity.getContentType());
		}
		return executeHttpRequest(httpDelete);
	}

	/**
	 * An unknown method throws IllegalArgumentException rather than HttpRequestException, so it
	 * escapes HttpExecutor's catch.
	 */
	@Override
	public Response execute(HttpMethod method) throws HttpRequestException {
		switch (method) {
		case GET:
			return get();
		case POST:
			return post();
		case PUT:
			return put();
		case DELETE:
			return delete();
		default:
			throw new IllegalArgumentException("invalid HttpMethod.");
		}
	}

	Response get() throws HttpRequestException {
		HttpGet httpGet = new HttpGet(mApiRequest.getRequestUrl());
		HttpEntity entity = mApiRequest.getEntity();
		if(entity != null) {
			return executeHttpRequest(httpGet, entity.getContentType());
		}
		return executeHttpRequest(httpGet);
	}

	/**
	 * POST and PUT attach the entity as the body and also pass its Content-Type as an extra
	 * header.
	 */
	Response post() throws HttpRequestException {
		HttpPost httpPost = new HttpPost(mApiRequest.getRequestUrl());
		HttpEntity entity = mApiRequest.getEntity();
		if(entity != null) {
			httpPost.setEntity(entity);
			return executeHttpRequest(httpPost, entity.getContentType());
		}
		return executeHttpRequest(httpPost);
	}

	Response put() throws HttpRequestException {
		HttpPut httpPut = new HttpPut(mApiRequest.getRequestUrl());
		HttpEntity entity = mApiRequest.getEntity();
		if(entity != null) {
			httpPut.setEntity(entity);
			return executeHttpRequest(httpPut, entity.getContentType());
		}
		return executeHttpRequest(httpPut);
	}
}
