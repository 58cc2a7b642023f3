/*
 * Binds one HTTP response to an ApiFilter so that it fits the single-argument Filter interface;
 * filter passes the stored response along with each success value.
 */
package jp.co.cyberagent.base.api;

import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.async.Filter;

class FilterAdapter<TSuccess, TSuccessOut> implements Filter<TSuccess, TSuccessOut> {

    final ApiFilter<TSuccess, TSuccessOut> filter;
    final Response response;

    FilterAdapter(ApiFilter<TSuccess, TSuccessOut> filter, Response response) {
        this.filter = filter;
        this.response = response;
    }

    @Override
    public TSuccessOut filter(TSuccess s) {
        return filter.filter(response, s);
    }
}
