/*
 * Maps a MapMineLog to one row of the simple_mine_log table. Writing stores the log's map as JSON
 * text in the map column, and reading rebuilds the map through the shared CabaseOpenHelper's
 * readCached. Only the map field is written or read.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.database.BaseDao;
import jp.co.cyberagent.base.database.EntityCursor;
import jp.co.cyberagent.base.dto.mine.MapMineLog;
import jp.co.cyberagent.base.util.JsonUtil;

/**
 * Stores MapMineLog entries in simple_mine_log, the whole map as one JSON column.
 */
class SimpleMineLogTable extends BaseDao<MapMineLog> {
    /**
     * The table name here must match the one getTableName returns, or the DAO would query a table
     * this schema never creates.
     */
    static final String SCHEMA = createTableSql("simple_mine_log", "map TEXT");

    SimpleMineLogTable(Context context) {
        super(CabaseOpenHelper.getInstance(context));
    }

    @Override
    protected String getTableName() {
        return "simple_mine_log";
    }

    @Override
    protected HashMap<String, Object> toContentValues(MapMineLog log) {
        HashMap<String, Object> values = new HashMap<>();
        // The whole map becomes a single JSON string, so the row has no per-key columns to query.
        values.put("map", JsonUtil.toJson(log.map));
        return values;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected MapMineLog readEntity(EntityCursor cursor) {
        MapMineLog log = new MapMineLog();
        // The cast holds because the constructor always passes CabaseOpenHelper.getInstance;
        // MapProducer gives readCached a way to make new empty maps.
        log.map = ((CabaseOpenHelper) helper).readCached(cursor, "map", Map.class, new MapProducer());
        return log;
    }

    private static class MapProducer implements jp.co.cyberagent.base.async.Producer<Map> {
        @Override
        public Map produce() {
            // Returns a new map on each call, so two logs never share one instance.
            return new HashMap();
        }
    }
}
