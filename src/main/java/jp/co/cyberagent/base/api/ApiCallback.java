package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.async.Either;

/**
 * Receives the outcome of an {@link ApiCall}; the response is null when none arrived.
 */
public interface ApiCallback<T> {
    void onResponse(Request request, Response response, Either<T, ApiException> result);
}
