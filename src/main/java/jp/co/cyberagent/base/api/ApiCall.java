/*
 * Wraps one OkHttp Call and turns its HTTP response into an Either holding either a parsed success
 * object or an ApiException. executeSync runs the call on the current thread. executeAsync
 * enqueues it and lets HttpCallback call back into convertResponse, callbackSuccess and
 * callbackFailure. Bodies are parsed by the BodyParser given to setResponseParser, so it has to be
 * set before execution to take effect. Every exception built here carries the domain id given at
 * construction.
 */
package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ApiFailureResponse;
import jp.co.cyberagent.base.dto.Validatable;
import jp.co.cyberagent.base.util.BLog;

public class ApiCall<TSuccess, TFailure extends ApiFailureResponse> {

    final static String TAG = ApiCall.class.getSimpleName();

    private final Class<TFailure> mFailureClass;
    private final Class<TSuccess> mSuccessClass;
    private final Call mCall;
    final String mDomainId;
    /**
     * Read whenever a body is parsed; while it is null, bodies are only cast from the raw string.
     */
    private BodyParser mBodyParser;

    public ApiCall(Call call,
                   Class<TSuccess> success,
                   Class<TFailure> failure,
                   String domainId) {

        mCall = call;
        mSuccessClass = success;
        mFailureClass = failure;
        mDomainId = domainId;
    }

    /**
     * Returns this so it can be chained onto the constructor, as BaseApi2.newCall does.
     */
    public ApiCall<TSuccess, TFailure> setResponseParser(BodyParser bodyParser) {
        mBodyParser = bodyParser;
        return this;
    }

    public ApiResult<TSuccess> executeSync() throws IOException {
        // Blocks the calling thread, and a network failure is thrown as IOException instead of
        // being turned into an ApiException.
        Response response = mCall.execute();
        Either<TSuccess, ApiException> result = convertResponse(response);

        // Both the success side and the exception side of the converted result are passed,
        // together with the raw response.
        return new ApiResult<>(response, result.right(), result.left());
    }

    public void executeAsync(ApiCallback<TSuccess> callback) {
        mCall.enqueue(new HttpCallback<TSuccess, TFailure>(this, callback));
    }

    final Either<TSuccess, ApiException> convertResponse(Response response) {
        Either<TSuccess, ApiException> result;

        // Redirect responses are parsed with the success class, the same way as 2xx responses.
        if (response.isSuccessful() || response.isRedirect()) {
            TSuccess body = null;

            try {
                body = parseResponseBody(response.body(), mSuccessClass);
                BLog.d(TAG, "received response=%s, body=%s", response, body);
            } catch (IOException e) {
                // A parse failure returns at once and wraps the IOException as an invalid body, so
                // the null and validity checks below are skipped.
                return Either.left(invalidResponseException(mDomainId, e));
            }

            // The checks run in order: a null body gives EMPTY_RESPONSE_BODY, a body failing
            // Validatable.isValid gives INVALID_RESPONSE_BODY, and anything else becomes the
            // success value.
            if (body == null) {
                result = Either.left(emptyResponseException(mDomainId));
            } else if (!isValid(body)) {
                result = Either.left(invalidResponseException(mDomainId));
            } else {
                result = Either.right(body);
            }

        } else {
            TFailure body;

            try {
                // Error statuses are parsed with the failure class, and that object builds the
                // exception from the HTTP status and domain id, so a 404 with a parsed body
                // becomes body.toException(404, domainId).
                body = parseResponseBody(response.body(), mFailureClass);
                if (body == null) {
                    result = Either.left(emptyResponseException(mDomainId));
                } else {
                    result = Either.left(body.toException(response.code(), mDomainId));
                }
            } catch (IOException e) {
                // A failure body that cannot be parsed yields INVALID_RESPONSE_BODY with status
                // 500, so the original HTTP code is not kept.
                result = Either.left(invalidResponseException(mDomainId, e));
            }

        }
        return result;
    }

    private ApiException emptyResponseException(String domainId) {
        return new ApiException(ApiErrorCode.Status.SERVICE_ERROR, ApiErrorCode.Code.EMPTY_RESPONSE_BODY, domainId);
    }

    private ApiException invalidResponseException(String domainId) {
        return new ApiException(ApiErrorCode.Status.SERVICE_ERROR, ApiErrorCode.Code.INVALID_RESPONSE_BODY, domainId);
    }

    private ApiException invalidResponseException(String domainId, Throwable throwable) {
        return new ApiException(ApiErrorCode.Status.SERVICE_ERROR, ApiErrorCode.Code.INVALID_RESPONSE_BODY, domainId,
                throwable);
    }

    /**
     * Only objects that implement Validatable are checked, and any other type counts as valid.
     */
    private boolean isValid(TSuccess result) {
        if (result instanceof Validatable) {
            return ((Validatable) result).isValid();
        }
        return true;
    }

    /**
     * A failure reaches the callback with a null Response, so listeners cannot read it in this
     * case; a null callback makes the call do nothing.
     */
    final void callbackFailure(final ApiCallback<TSuccess> callback,
                               final Request request,
                               final ApiException exception) {
        if (callback == null) {
            return;
        }
        callback.onResponse(request, null, Either.<TSuccess, ApiException>left(exception));
    }

    final void callbackSuccess(final ApiCallback<TSuccess> callback,
                               final Response response,
                               final TSuccess result) {
        if (callback == null) {
            return;
        }
        // The request is taken from the response, so the two arguments always belong together.
        callback.onResponse(response.request(), response, Either.<TSuccess, ApiException>right(result));
    }

    private <TResponse> TResponse parseResponseBody(ResponseBody body,
                                                    Class<TResponse> responseClass)
            throws IOException {
        // When ResponseBody itself is requested, the body is returned unread and reading it is
        // left to the caller.
        if (responseClass == ResponseBody.class) {
            return responseClass.cast(body);
        }

        // Reads the whole body into one string, which consumes it, so it cannot be read a second
        // time.
        String bodyString = body.string();
        BodyParser bodyParser = mBodyParser;
        if (bodyParser != null) {
            return bodyParser.parseBody(bodyString, responseClass);
        }

        try {
            // Without a parser, the raw string is returned only when the requested class accepts a
            // String, such as String itself; any other class becomes an IOException and so an
            // invalid-body result.
            return responseClass.cast(bodyString);
        } catch (ClassCastException e) {
            throw new IOException(
                "Incompatible json structure against the specified class: " + responseClass.getCanonicalName(), e);
        }
    }
}
