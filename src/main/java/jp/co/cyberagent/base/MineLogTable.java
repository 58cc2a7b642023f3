/*
 * Stores ActionLog records in the mine_logs SQLite table and converts them to and from rows.
 * toContentValues flattens nested client, user and page fields into columns and serializes
 * id_space, page categories and contents to JSON. readActionLog rebuilds the object, decoding JSON
 * columns through CabaseOpenHelper.readCached with a producer object for each. The page block
 * becomes null when every page column is empty and no categories were decoded. The generic Entity
 * overrides cast to ActionLog, so only ActionLog entities may pass through this DAO.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.base.database.BaseDao;
import jp.co.cyberagent.base.database.Entity;
import jp.co.cyberagent.base.database.EntityCursor;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.util.JsonUtil;

class MineLogTable extends BaseDao
{
    /**
     * Every column is TEXT, including user_active_user, which holds an ActionLogBuilder constant
     * and is read back as an int.
     */
    static final String SCHEMA = createTableSql(
            "mine_logs",
            "uuid TEXT," +
                    "mine_id TEXT," +
                    "action_type TEXT," +
                    "client_ad_id TEXT," +
                    "client_device_id TEXT," +
                    "client_device_model TEXT," +
                    "client_ip TEXT," +
                    "client_os TEXT," +
                    "client_os_version TEXT," +
                    "client_useragent TEXT," +
                    "client_session_id TEXT," +
                    "time TEXT," +
                    "platform TEXT," +
                    "id_space TEXT," +
                    "schema TEXT," +
                    "user_as_user_id TEXT," +
                    "user_np_user_id TEXT," +
                    "user_attribute_service_user_id TEXT," +
                    "user_active_user TEXT," +
                    "page_categories TEXT," +
                    "page_page_id TEXT," +
                    "page_url TEXT," +
                    "page_cookie TEXT," +
                    "page_inflow_id TEXT," +
                    "page_referrer TEXT," +
                    "contents TEXT"
    );

    @Override
    protected HashMap toContentValues(Entity entity)
    {
        // Throws ClassCastException if any other Entity type is stored through this DAO.
        return toContentValues((ActionLog) entity);
    }

    @Override
    protected Entity readEntity(EntityCursor cursor)
    {
        return readActionLog(cursor);
    }

    MineLogTable(Context context) {
        // Opens through CabaseOpenHelper.getInstance; getDatabase depends on the helper being that
        // type to reach readCached.
        super(CabaseOpenHelper.getInstance(context));
    }

    @Override
    protected String getTableName() {
        return "mine_logs";
    }

    /**
     * Requires log.client, log.user, log.user.attribute and log.page to be non-null, since each is
     * dereferenced without a check.
     */
    protected HashMap<String, Object> toContentValues(ActionLog log)
    {
        HashMap<String, Object> values = new HashMap<>();
        values.put("action_type", log.action_type);
        values.put("client_ad_id", log.client.ad_id);
        values.put("client_device_id", log.client.device_id);
        values.put("client_device_model", log.client.device_model);
        values.put("client_ip", log.client.ip);
        values.put("client_os", log.client.os);
        values.put("client_os_version", log.client.os_version);
        values.put("client_useragent", log.client.useragent);
        values.put("client_session_id", log.client.session_id);
        values.put("platform", log.platform);
        // id_space, page_categories and contents are stored as JSON text, and readActionLog
        // decodes these three columns via readCached.
        values.put("id_space", JsonUtil.toJson(log.id_space));
        values.put("user_as_user_id", log.user.as_user_id);
        values.put("user_attribute_service_user_id", log.user.attribute.service_user_id);
        // readActionLog compares this value against ACTIVE_USER_TRUE.intValue(), so the constants
        // must hold integer values.
        values.put("user_active_user", log.user.active_user ?
                ActionLogBuilder.ACTIVE_USER_TRUE : ActionLogBuilder.ACTIVE_USER_FALSE);
        values.put("mine_id", log.mine_id);
        values.put("time", log.time);
        values.put("schema", log.schema);
        values.put("uuid", log.uuid);
        // Null categories stay SQL null rather than JSON text; readActionLog counts that as an
        // absent category list when deciding whether to drop the page block.
        values.put("page_categories", log.page.categories == null ? null : JsonUtil.toJson(log.page.categories));
        values.put("page_page_id", log.page.page_id);
        values.put("page_url", log.page.url);
        values.put("page_cookie", log.page.cookie);
        values.put("page_inflow_id", log.page.inflow_id);
        values.put("page_referrer", log.page.referrer);
        values.put("contents", JsonUtil.toJson(log.contents));

        return values;
    }

    protected ActionLog readActionLog(EntityCursor cursor) {
        // Relies on new ActionLog() creating the nested client, user, attribute and page objects,
        // since fields are assigned into them directly.
        ActionLog actionLog = new ActionLog();
        actionLog.action_type = cursor.getStringByColumn("action_type");
        actionLog.client.ad_id = cursor.getStringByColumn("client_ad_id");
        actionLog.client.device_id = cursor.getStringByColumn("client_device_id");
        actionLog.client.device_model = cursor.getStringByColumn("client_device_model");
        actionLog.client.ip = cursor.getStringByColumn("client_ip");
        actionLog.client.os = cursor.getStringByColumn("client_os");
        actionLog.client.os_version = cursor.getStringByColumn("client_os_version");
        actionLog.client.useragent = cursor.getStringByColumn("client_useragent");
        actionLog.client.session_id = cursor.getStringByColumn("client_session_id");
        actionLog.user.as_user_id = cursor.getStringByColumn("user_as_user_id");
        // A null service user id drops the whole attribute object instead of leaving an empty one.
        if (cursor.getStringByColumn("user_attribute_service_user_id") != null) {
            actionLog.user.attribute.service_user_id = cursor.getStringByColumn("user_attribute_service_user_id");
        } else {
            actionLog.user.attribute = null;
        }
        // Any stored value other than ACTIVE_USER_TRUE reads back as false.
        actionLog.user.active_user = (cursor.getIntByColumn("user_active_user") ==
                ActionLogBuilder.ACTIVE_USER_TRUE.intValue());
        actionLog.mine_id = cursor.getStringByColumn("mine_id");
        actionLog.time = cursor.getStringByColumn("time");
        actionLog.platform = cursor.getStringByColumn("platform");
        // IdSpaceProducer reads actionLog.user.as_user_id, so that field is assigned earlier and
        // must stay ahead of this line.
        actionLog.id_space = getDatabase().readCached(cursor, "id_space", String[].class, new IdSpaceProducer(this, actionLog));
        actionLog.schema = cursor.getStringByColumn("schema");
        actionLog.uuid = cursor.getStringByColumn("uuid");
        // Categories are decoded before the page check because a non-null list alone is enough to
        // keep the page block.
        List<String> categories = getDatabase().readCached(cursor,
                "page_categories", ArrayList.class, new CategoryListProducer(this));
        // page_page_id is tested with isEmpty while the other columns test only null, so an empty
        // page id counts as absent but an empty url does not. Example: a row whose only page value
        // is page_url "" keeps a page with url "".
        if (TextUtils.isEmpty(cursor.getStringByColumn("page_page_id")) &&
                cursor.getStringByColumn("page_url") == null &&
                cursor.getStringByColumn("page_cookie") == null &&
                cursor.getStringByColumn("page_inflow_id") == null &&
                cursor.getStringByColumn("page_referrer") == null &&
                cursor.getStringByColumn("page_categories") == null &&
                categories == null) {
            actionLog.page = null;
        } else {
            // Each field is copied only when present; absent ones keep whatever the constructed
            // page already holds.
            if (categories != null) {
                actionLog.page.categories = categories;
            }
            if (!TextUtils.isEmpty(cursor.getStringByColumn("page_page_id"))) {
                actionLog.page.page_id = cursor.getStringByColumn("page_page_id");
            }
            if (cursor.getStringByColumn("page_url") != null) {
                actionLog.page.url = cursor.getStringByColumn("page_url");
            }
            if (cursor.getStringByColumn("page_cookie") != null) {
                actionLog.page.cookie = cursor.getStringByColumn("page_cookie");
            }
            if (cursor.getStringByColumn("page_inflow_id") != null) {
                actionLog.page.inflow_id = cursor.getStringByColumn("page_inflow_id");
            }
            if (cursor.getStringByColumn("page_referrer") != null) {
                actionLog.page.referrer = cursor.getStringByColumn("page_referrer");
            }
        }
        // contents is decoded last with a MineLogContentsProducer, whose produce returns an empty
        // HashMap.
        actionLog.contents = getDatabase().readCached(cursor, "contents", Map.class, new MineLogContentsProducer(this));

        return actionLog;
    }

    private CabaseOpenHelper getDatabase()
    {
        // The cast holds because the constructor passed a CabaseOpenHelper to the superclass.
        return (CabaseOpenHelper) helper;
    }
}
