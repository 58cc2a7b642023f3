/*
 * Binds the generic log client to ActionLog records, passing the Mine instance, API, table and log
 * straight to the superclass.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.database.AsyncDao;
import jp.co.cyberagent.base.dto.mine.ActionLog;

public class ActionLogClient extends AbstractLogClient<ActionLog> {
    public ActionLogClient(Mine mine, MineLogApi api, AsyncDao<ActionLog> logTable, ActionLog log) {
        super(mine, api, logTable, log);
    }
}
