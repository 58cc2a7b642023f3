/*
 * Receives OkHttp's asynchronous result for an ApiCall and forwards it to an ApiCallback through
 * the call's callbackSuccess or callbackFailure.
 */
package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ApiFailureResponse;
import jp.co.cyberagent.base.util.BLog;

class HttpCallback<TSuccess, TFailure extends ApiFailureResponse> implements Callback {

    final ApiCall<TSuccess, TFailure> call;
    final ApiCallback<TSuccess> callback;

    HttpCallback(ApiCall<TSuccess, TFailure> call, ApiCallback<TSuccess> callback) {
        this.call = call;
        this.callback = callback;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        BLog.d(ApiCall.TAG, "failed request=%s", request);
        BLog.d(ApiCall.TAG, e);

        // A network failure becomes status 503 with code request.failure, and the IOException is
        // kept as the cause.
        ApiException exception = new ApiException(ApiErrorCode.Status.SERVICE_UNAVAILABLE, "request.failure",
                call.mDomainId, e);
        call.callbackFailure(callback, request, exception);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // HTTP error statuses arrive here as well, not in onFailure, and convertResponse turns
        // them into the left side.
        Either<TSuccess, ApiException> either = call.convertResponse(response);

        if (either.isRight()) {
            call.callbackSuccess(callback, response, either.right());
        } else {
            call.callbackFailure(callback, response.request(), either.left());
        }
    }
}
