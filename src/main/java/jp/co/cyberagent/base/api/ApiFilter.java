/*
 * Converts a success value with help from the HTTP response it came from; create fixes one
 * response into a plain Filter that Either.mapRight can use.
 */
package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.async.Filter;

public abstract class ApiFilter<TSuccess, TSuccessOut> {

    public final Filter<TSuccess, TSuccessOut> create(Response response) {
        return new FilterAdapter<>(this, response);
    }

    protected abstract TSuccessOut filter(Response response, TSuccess success);

}
