/*
 * Builds a map-shaped log record. The constructor fills default entries (uuid, time, ids, client
 * and user details), the param methods add or overwrite entries, splitting dotted keys into nested
 * maps, and build wraps the map in a MapMineLog inside a MapMineLogRequest with the Mine, a new
 * MineLogApi and the DAO. build hands over the builder's own map, not a copy, so later param calls
 * on the same builder change logs already built.
 */
package jp.co.cyberagent.base;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.cyberagent.base.database.AsyncDao;
import jp.co.cyberagent.base.dto.mine.MapMineLog;
import jp.co.cyberagent.base.util.DateUtil;

public class SimpleLogBuilder {
    private Mine mine;
    private AsyncDao<MapMineLog> asyncDaoAdapter;
    private MineLogApi mineApi;
    /**
     * Root of the record; filled by putDefaultValue in the constructor and shared by reference
     * with every built MapMineLog.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    private static final String PLATFORM = "native";
    private static final String CLIENT_OS = "Android";

    public SimpleLogBuilder(Mine mine, AsyncDao<MapMineLog> asyncDaoAdapter) {
        this.mine = mine;
        this.asyncDaoAdapter = asyncDaoAdapter;
        this.mineApi = new MineLogApi();

        putDefaultValue(map);
    }

    public SimpleLogBuilder param(Map<String, Object> map) {
        // Copies at top level only: a key like "a.b" stays one literal key, and a nested map under
        // an existing key is replaced whole.
        this.map.putAll(map);
        return this;
    }

    public SimpleLogBuilder param(String key, Object value) {
        putMap(key, value);
        return this;
    }

    public SimpleLogBuilder param(String key, String value) {
        putMap(key, value);
        return this;
    }

    public SimpleLogBuilder param(String key, Boolean b) {
        putMap(key, b);
        return this;
    }

    public SimpleLogBuilder param(String key, Map<String, Object> map) {
        putMap(key, map);
        return this;
    }

    public SimpleLogBuilder param(String key, String[] keys) {
        putMap(key, keys);
        return this;
    }

    public SimpleLogBuilder param(String key, List<String> list) {
        putMap(key, list);
        return this;
    }

    private void putMap(String key, Object value) {
        putMap(key, value, map);
    }

    /**
     * Example: "client.os" walks "client", creating a map there if the key is absent or holds a
     * non-map value, then stores "os" in it. Empty segments are skipped, so "a..b" stores b under
     * a, and a null or empty key stores nothing.
     */
    private void putMap(String key, Object value, Map<String, Object> map) {
        Map<String, Object> targetMap = map;

        if (!TextUtils.isEmpty(key)) {
            List<String> keys = new ArrayList<String>(Arrays.asList(key.split("\\.")));
            String lastKey = keys.remove(keys.size() - 1);

            for (String k : keys.toArray(new String[keys.size()])) {
                if (!TextUtils.isEmpty(k)) {
                    // A non-map value on the path is replaced by a new map, and the old value is
                    // lost.
                    if (targetMap.containsKey(k) && targetMap.get(k) instanceof Map) {
                        targetMap = (Map) targetMap.get(k);
                    } else {
                        Map<String, Object> newMap = new HashMap<String, Object>();
                        targetMap.put(k, newMap);
                        targetMap = newMap;
                    }
                }
            }
            targetMap.put(lastKey, value);
        }
    }

    public MapMineLogRequest build() {
        // Each call makes a new MapMineLog, but all of them share the one map.
        MapMineLog log = create();
        return new MapMineLogRequest(mine, mineApi, asyncDaoAdapter, log);
    }

    private MapMineLog create() {
        MapMineLog mapMineLog = new MapMineLog();
        mapMineLog.map = this.map;
        formatValue(mapMineLog.map);
        return mapMineLog;
    }

    /**
     * Log request value format
     */
    protected void formatValue(Map<String, Object> map) {
        // Example: action_type "click" and version 2 with no schema give schema "click/2", and
        // version is removed; this edits the shared map, so a later build finds schema set and
        // skips the step.
        if (!map.containsKey("schema") && map.containsKey("version") && map.containsKey("action_type")) {
            putMap("schema", map.get("action_type") + "/" + map.get("version"), map);
            map.remove("version");
        }
    }
    /**
     * Runs from the constructor, so mine and its settings must already exist. id_space always
     * holds "np" and adds "as" only when a logged-in user id is present; any default can be
     * overwritten later by param.
     */
    protected void putDefaultValue(Map<String, Object> map) {
        String loginUserId = mine.getSettings().getLoginDekaUserId();
        List<String> idSpace = new ArrayList<String>();
        idSpace.add("np");
        if (loginUserId != null) {
            idSpace.add("as");
        }

        putMap("uuid", UUID.randomUUID().toString(), map);
        putMap("time", DateUtil.format(new Date()), map);
        putMap("mine_id", mine.mMineId, map);
        putMap("platform", PLATFORM, map);
        putMap("id_space", idSpace.toArray(new String[idSpace.size()]), map);
        putMap("client.ip", LocalAddressResolver.getAddress(LocalAddressResolver.AddressType.values()), map);
        putMap("client.os", CLIENT_OS, map);
        putMap("client.os_version", Build.VERSION.RELEASE, map);
        putMap("client.device_model", Build.MODEL, map);
        putMap("client.device_id", mine.getSettings().getParrotDeviceId(), map);
        putMap("client.ad_id", mine.getSettings().mAdvertisingId, map);
        putMap("client.useragent", mine.getSettings().mUserAgent, map);
        putMap("user.as_user_id", loginUserId, map);
        putMap("user.active_user", true, map);
        // Starts contents as an empty map, so keys like "contents.x" nest into it.
        putMap("contents", new HashMap<String, Object>(), map);
    }

}
