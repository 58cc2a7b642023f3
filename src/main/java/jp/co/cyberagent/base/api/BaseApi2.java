/*
 * Base for API classes that share one OkHttp client and one Gson body parser across all instances.
 * Subclasses build a URL with newUri and a request with newRequest, then wrap the request into an
 * ApiCall with newCall. That ApiCall stamps the subclass's domainIdentifier on every error.
 */
package jp.co.cyberagent.base.api;

import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import jp.co.cyberagent.base.dto.ApiFailureResponse;
import jp.co.cyberagent.base.util.BLog;

public abstract class BaseApi2 implements ApiEndpoint {

    /**
     * Static, so every subclass sends its requests through this client and the cookie handler set
     * below.
     */
    private final static OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();
    private final static BodyParser GSON_PARSER = new GsonBodyParser();
    private final static String TAG = "a";

    static {
        // Share cookies with the WebView cookie store.
        OK_HTTP_CLIENT.setCookieHandler(new WebCookieHandler());
    }

    protected BaseApi2() {

    }

    protected static OkHttpClient okHttpClient() {
        return OK_HTTP_CLIENT;
    }

    protected <TSuccess, TFailure extends ApiFailureResponse> ApiCall<TSuccess, TFailure> newCall(
            Request.Builder requestBuilder,
            Class<TSuccess> success,
            Class<TFailure> failure) {

        Request request = requestBuilder.build();
        // The built request is logged, and GSON_PARSER is attached at once so every response body
        // is parsed through it.
        BLog.d(TAG, "call new request=%s", request);
        return new ApiCall<TSuccess, TFailure>(okHttpClient().newCall(request), success, failure, domainIdentifier())
                .setResponseParser(GSON_PARSER);
    }

    protected Request.Builder newRequest(String url) {
        return new Request.Builder().url(url);
    }

    protected UrlBuilder newUri(String path) {
        return new UrlBuilder(baseUrl()).appendPath(path);
    }

    /**
     * Turns null into an empty string, so a missing value can still be passed as a header value.
     */
    protected static String toHeaderValue(String source) {
        if (source == null) {
            return "";
        }
        return source;
    }

    protected abstract String domainIdentifier();

    public static class UrlBuilder {

        private Uri.Builder uriBuilder;

        private UrlBuilder(String baseUrl) {
            uriBuilder = Uri.parse(baseUrl).buildUpon();
        }

        /**
         * The path is appended as already encoded, so callers must escape reserved characters
         * themselves; a null path is skipped.
         */
        public UrlBuilder appendPath(String path) {
            if (path != null) {
                uriBuilder = uriBuilder.appendEncodedPath(path);
            }
            return this;
        }

        /**
         * A null value drops the parameter entirely, so newUri("items").appendQuery("q", null)
         * yields the base URL plus /items with no query.
         */
        public UrlBuilder appendQuery(String key, String value) {
            if (value != null) {
                uriBuilder = uriBuilder.appendQueryParameter(key, value);
            }
            return this;
        }

        @Override
        public String toString() {
            return uriBuilder.toString();
        }
    }
}
