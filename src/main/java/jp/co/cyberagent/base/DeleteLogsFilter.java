/*
 * Deletes stored logs by id through the log client's async DAO adapter and reports true.
 */
package jp.co.cyberagent.base;

import java.util.List;

import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.dto.mine.AbstractMineLog;

class DeleteLogsFilter implements Filter<List<AbstractMineLog>, Boolean> {
    final AbstractLogClient client;

    DeleteLogsFilter(AbstractLogClient client) {
        this.client = client;
    }

    @Override
    public Boolean filter(List<AbstractMineLog> input) {
        return deleteLogs(input);
    }

    public Boolean deleteLogs(List<AbstractMineLog> dtoLogs) {
        // Empty input returns at once, so the adapter is never called.
        if (dtoLogs.size() == 0) {
            return true;
        }

        for (AbstractMineLog dtoLog : dtoLogs) {
            // One delete per log, started and closed with done(); the result below does not depend
            // on these calls.
            client.mAsyncDaoAdapter.deleteByIdAsync(dtoLog.getId()).done();
        }

        return true;
    }

}
