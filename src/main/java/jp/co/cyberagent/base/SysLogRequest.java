package jp.co.cyberagent.base;

import jp.co.cyberagent.base.database.AsyncDao;
import jp.co.cyberagent.base.dto.mine.SysLog;

/**
 * AbstractLogClient bound to SysLog. It only passes its constructor arguments through.
 */
public class SysLogRequest extends AbstractLogClient<SysLog> {
    public SysLogRequest(Mine mine, MineLogApi api, AsyncDao<SysLog> logTable, SysLog log) {
        super(mine, api, logTable, log);
    }
}
