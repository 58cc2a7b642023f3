/*
 * Sends a batch of stored log ids through the client's mine call and, on success, resolves to the
 * same id list so later steps know which logs were sent.
 */
package jp.co.cyberagent.base;

import java.util.List;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;

class MineLogSendFilter implements AsyncFilter<List<String>, List<String>, ApiException> {
    final AbstractLogClient client;

    MineLogSendFilter(AbstractLogClient client) {
        this.client = client;
    }

    @Override
    public Async<List<String>, ApiException> filter(List<String> logIds) {
        return sendLogs(logIds);
    }

    public Async<List<String>, ApiException> sendLogs(List<String> logIds) {
        // An empty batch resolves at once with no network call.
        if (logIds.size() == 0) {
            return Async.resolve(logIds);
        } else {
            // then discards the API result and yields the original logIds.
            return ApiAsync.when(client.mineCall(logIds))
                    .then(Async.<List<String>, List<String>>when(logIds));

        }
    }
}
