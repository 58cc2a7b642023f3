/*
 * OkHttp interceptor that sets the User-Agent header on each request, replacing any existing one;
 * only a null value leaves requests unchanged.
 */
package jp.melvoza.game.android.purchase.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends every purchase API request with the app's User-Agent.
 */
public class OKHttpInterceptor implements Interceptor {

	private final String userAgent;

	public OKHttpInterceptor(final String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		// Unlike null, an empty string is still set as the header value.
		if (userAgent != null) {
			request = request.newBuilder().header("User-Agent", userAgent).build();
		}
		return chain.proceed(request);
	}
}
