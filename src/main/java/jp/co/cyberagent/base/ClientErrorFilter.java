/*
 * Post-processes the outcome of sending logs. A client-error ApiException is logged verbosely and
 * turned into success. Other exceptions stay rejections, and a successful id list passes through
 * unchanged.
 */
package jp.co.cyberagent.base;

import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.util.BLog;

class ClientErrorFilter implements BiFilter<List<String>, ApiException, Async<List<String>, ApiException>> {
    final AbstractLogClient client;

    ClientErrorFilter(AbstractLogClient client) {
        this.client = client;
    }

    @Override
    public Async<List<String>, ApiException> filter(List<String> response, ApiException exception) {
        return filterResult(response, exception);
    }

    public Async<List<String>, ApiException> filterResult(List<String> response, ApiException exception) {
        // The exception is examined first, so a non-null response that arrives with an exception
        // is ignored.
        if (exception != null) {
            if (exception.isClientError()) {
                BLog.v(AbstractLogClient.TAG, "Client error: { code=%s, status=%s, message=\"%s\", domainId=\"%s\" }",
                        exception.getCode(),
                        exception.getStatus(),
                        exception.getMessage(),
                        exception.getDomainId()
                );
                // Client errors resolve with an empty list instead of rejecting.
                List<String> successIds = Collections.emptyList();
                return Async.resolve(successIds);
            }
            // Failures for which isClientError is false are passed on as rejections rather than
            // swallowed.
            return Async.reject(exception);
        }
        return Async.resolve(response);
    }
}
