package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Response;

/**
 * ApiResult holds the result of api call.
 *
 * @param <T> the requested object type.
 */
public class ApiResult<T> {

    private final Response response;
    private final T body;
    private final ApiException exception;

    /**
     * executeSync passes the parsed body on success and the ApiException on failure, with the raw
     * response either way.
     */
    public ApiResult(Response response, T body, ApiException exception) {
        this.response = response;
        this.body = body;
        this.exception = exception;
    }
}
