/*
 * Stores SysLog records in the sys_logs SQLite table. toContentValues maps each field to a
 * same-named column and serializes contents to JSON. readSysLog copies the columns back, decoding
 * contents through CabaseOpenHelper.readCached with a SysLogContentsProducer. The Entity overrides
 * cast to SysLog, so this DAO accepts only SysLog entities.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.database.BaseDao;
import jp.co.cyberagent.base.database.Entity;
import jp.co.cyberagent.base.database.EntityCursor;
import jp.co.cyberagent.base.dto.mine.SysLog;
import jp.co.cyberagent.base.util.JsonUtil;

class SysLogTable extends BaseDao
{
    /**
     * Column names here must match the keys written in toContentValues and read in readSysLog; all
     * columns are TEXT.
     */
    static final String SCHEMA = createTableSql(
            "sys_logs",
            "time TEXT," +
                    "level TEXT," +
                    "application_id TEXT," +
                    "mine_id TEXT," +
                    "action_type TEXT," +
                    "device_id TEXT," +
                    "user_token TEXT," +
                    "client_ip TEXT," +
                    "contents TEXT"
    );

    @Override
    protected HashMap toContentValues(Entity entity)
    {
        // Throws ClassCastException if any other Entity subtype reaches this table.
        return toContentValues((SysLog) entity);
    }

    @Override
    protected Entity readEntity(EntityCursor cursor)
    {
        return readSysLog(cursor);
    }

    SysLogTable(Context context)
    {
        super(CabaseOpenHelper.getInstance(context));
    }

    @Override
    protected String getTableName()
    {
        return "sys_logs";
    }

    protected HashMap<String, Object> toContentValues(SysLog log)
    {
        HashMap<String, Object> values = new HashMap<>();
        values.put("time", log.time);
        values.put("level", log.level);
        values.put("application_id", log.application_id);
        values.put("mine_id", log.mine_id);
        values.put("action_type", log.action_type);
        values.put("device_id", log.device_id);
        values.put("user_token", log.user_token);
        values.put("client_ip", log.client_ip);
        // Only contents is JSON-encoded; the other columns hold the fields as they are.
        values.put("contents", JsonUtil.toJson(log.contents));

        return values;
    }

    protected SysLog readSysLog(EntityCursor cursor)
    {
        SysLog log = new SysLog();
        log.time = cursor.getStringByColumn("time");
        log.level = cursor.getStringByColumn("level");
        log.application_id = cursor.getStringByColumn("application_id");
        log.mine_id = cursor.getStringByColumn("mine_id");
        log.action_type = cursor.getStringByColumn("action_type");
        log.device_id = cursor.getStringByColumn("device_id");
        log.user_token = cursor.getStringByColumn("user_token");
        log.client_ip = cursor.getStringByColumn("client_ip");
        // Unlike MineLogTable, nothing collapses to null here; every column is copied as read,
        // nulls included.
        log.contents = getDatabase().readCached(cursor, "contents", Map.class, new SysLogContentsProducer(this));

        return log;
    }

    private CabaseOpenHelper getDatabase()
    {
        // The cast holds because the constructor passed a CabaseOpenHelper, which readCached
        // needs.
        return (CabaseOpenHelper) helper;
    }
}
