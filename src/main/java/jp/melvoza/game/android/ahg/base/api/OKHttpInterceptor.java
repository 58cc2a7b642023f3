/*
 * OkHttp interceptor that sets a fixed User-Agent, given at construction, on each request, and
 * sends the request unchanged when that value is null or empty.
 */
package jp.melvoza.game.android.ahg.base.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 送信するリクエストにUser-Agentを付けるInterceptor
 */
public class OKHttpInterceptor implements Interceptor {
    private final String userAgent;

    public OKHttpInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // User-Agentが無い場合は元のリクエストのまま送る
        if (userAgent == null || userAgent.isEmpty()) {
            return chain.proceed(request);
        }
        // header replaces any existing User-Agent instead of adding a second one.
        return chain.proceed(request.newBuilder().header("User-Agent", userAgent).build());
    }
}
