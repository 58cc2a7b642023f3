/*
 * Turns each arriving row id into a full resend by calling client.requestAll and passing on its
 * Boolean result.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;

class RequestAllFilter implements AsyncFilter<Long, Boolean, ApiException> {
    final AbstractLogClient client;

    RequestAllFilter(AbstractLogClient client) {
        this.client = client;
    }

    @Override
    public Async<Boolean, ApiException> filter(Long rowId) {
        // Because the value is unused, a null row id is handled the same as any other.
        return requestAllLogs(rowId);
    }

    /**
     * rowId is ignored. Every call delegates to client.requestAll() whatever its value.
     */
    public Async<Boolean, ApiException> requestAllLogs(Long rowId) {
        return client.requestAll();
    }
}
