/*
 * Adapts an ApiCall to the Async interface. done runs the call asynchronously and routes its
 * outcome through ApiAsyncCallback into callbackDone. then returns an ApiFilterAsync that runs the
 * same call and transforms its success value.
 */
package jp.co.cyberagent.base.api;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.internal.AbstractAsync;
import jp.co.cyberagent.base.dto.ApiFailureResponse;

public class ApiAsync<TSuccess, TFailure extends ApiFailureResponse> extends AbstractAsync<TSuccess, ApiException> {

    private ApiCall<TSuccess, TFailure> mApiCall;

    public static <TSuccess, TFailure extends ApiFailureResponse> ApiAsync<TSuccess, TFailure> when(
            ApiCall<TSuccess, TFailure> call) {

        return new ApiAsync<TSuccess, TFailure>(call);
    }

    public ApiAsync(ApiCall<TSuccess, TFailure> call) {
        mApiCall = call;
    }

    @Override
    public void done(Callback<TSuccess, ApiException> callback) {
        // Each call enqueues the one wrapped OkHttp Call, which OkHttp runs only once, so done or
        // a chained then should be used once per ApiCall.
        mApiCall.executeAsync(new ApiAsyncCallback<TSuccess>(this, callback));
    }

    public <TSuccessOut> Async<TSuccessOut, ApiException> then(
            ApiFilter<TSuccess, TSuccessOut> filter) {
        return new ApiFilterAsync<TSuccess, TSuccessOut, TFailure>(mApiCall, filter);
    }
}
