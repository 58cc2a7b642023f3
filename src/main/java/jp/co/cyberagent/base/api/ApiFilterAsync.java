/*
 * An Async that runs an ApiCall and passes its success value through an ApiFilter before reporting
 * it; ApiAsync.then returns it.
 */
package jp.co.cyberagent.base.api;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.internal.AbstractAsync;
import jp.co.cyberagent.base.dto.ApiFailureResponse;

class ApiFilterAsync<TSuccess, TSuccessOut, TFailure extends ApiFailureResponse>
    extends AbstractAsync<TSuccessOut, ApiException> {

    final ApiFilter<TSuccess, TSuccessOut> filter;
    private final ApiCall<TSuccess, TFailure> call;

    ApiFilterAsync(ApiCall<TSuccess, TFailure> call,
               ApiFilter<TSuccess, TSuccessOut> filter) {
        this.filter = filter;
        this.call = call;
    }

    @Override
    public void done(Callback<TSuccessOut, ApiException> callback) {
        // FilterCallback applies the filter when the response arrives and reports the result to
        // this object's callbackDone.
        call.executeAsync(new FilterCallback<TSuccess>(this, callback));
    }
}
