/*
 * Bridges an ApiCallback back to the ApiAsync that started the request, handing the outcome to its
 * callbackDone.
 */
package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Either;

class ApiAsyncCallback<TSuccess> implements ApiCallback<TSuccess> {

    final ApiAsync async;
    final Callback callback;

    ApiAsyncCallback(ApiAsync async, Callback callback) {
        this.async = async;
        this.callback = callback;
    }

    @Override
    public void onResponse(final Request request,
                           final Response response,
                           final Either<TSuccess, ApiException> result) {

        //noinspection unchecked
        async.callbackDone(callback, result);
    }
}
