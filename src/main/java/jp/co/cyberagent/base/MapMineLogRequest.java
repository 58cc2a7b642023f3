package jp.co.cyberagent.base;

import jp.co.cyberagent.base.database.AsyncDao;
import jp.co.cyberagent.base.dto.mine.MapMineLog;

/**
 * AbstractLogClient bound to MapMineLog. It only passes its constructor arguments through.
 */
public class MapMineLogRequest extends AbstractLogClient<MapMineLog> {
    public MapMineLogRequest(Mine mine, MineLogApi api, AsyncDao<MapMineLog> logTable, MapMineLog log) {
        super(mine, api, logTable, log);
    }
}
