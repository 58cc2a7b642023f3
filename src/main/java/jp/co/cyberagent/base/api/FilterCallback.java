/*
 * Receives an ApiCall outcome, maps its success side through the ApiFilter of the source
 * ApiFilterAsync, and reports the result to that object's callbackDone.
 */
package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Either;

class FilterCallback<TSuccess> implements ApiCallback<TSuccess> {

    final ApiFilterAsync source;
    final Callback callback;

    FilterCallback(ApiFilterAsync source, Callback callback) {
        this.source = source;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(final Request request,
                           final Response response,
                           final Either<TSuccess, ApiException> result) {

        // create runs for failures too, and there ApiCall passes a null response.
        source.callbackDone(callback, result.mapRight(source.filter.create(response)));
    }
}
