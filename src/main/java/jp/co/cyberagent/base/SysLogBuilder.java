/*
 * Builds a SysLog from an action type, user token, application id and contents set through chained
 * setters; fields never set stay null. build adds a fresh UUID, the current time, the fixed level
 * "info", the mine id given to the constructor, the device id and the client IP, then wraps the
 * log in a SysLogRequest with the Mine, a new MineLogApi and the DAO.
 */
package jp.co.cyberagent.base;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import jp.co.cyberagent.base.database.AsyncDao;
import jp.co.cyberagent.base.dto.mine.SysLog;
import jp.co.cyberagent.base.util.DateUtil;

public class SysLogBuilder {
    private Mine mine;
    private AsyncDao<SysLog> mAsyncDaoAdapter;
    private MineLogApi mMineApi;
    private String mineId;

    private String actionType;
    private String userToken;
    private String applicationId;
    private Map<String, Object> contents;

    private static final SysLog[] EMPTY_LOG = {};
    private static final String LEVEL = "info";
    private static final String TAG = SysLogBuilder.class.getName();

    public SysLogBuilder(Mine mine, String mineId, AsyncDao<SysLog> asyncDaoAdapter) {
        this.mine = mine;
        this.mineId = mineId;
        this.mAsyncDaoAdapter = asyncDaoAdapter;
        this.mMineApi = new MineLogApi();
    }

    public SysLogBuilder actionType(String type) {
        this.actionType = type;
        return this;
    }

    public SysLogBuilder userToken(String token) {
        this.userToken = token;
        return this;
    }

    public SysLogBuilder applicationId(String id) {
        this.applicationId = id;
        return this;
    }

    public SysLogBuilder contents(Map<String, Object> contents) {
        // Stored by reference, so changes to the map made before build show up in the log.
        this.contents = contents;
        return this;
    }

    public SysLogRequest build() {
        // Each call makes a new log with its own uuid and time, so one builder can produce several
        // distinct records.
        SysLog log = newSysLog(applicationId, actionType, userToken, contents);
        return new SysLogRequest(mine, mMineApi, mAsyncDaoAdapter, log);
    }

    private SysLog newSysLog(String application_id, String action_type, String user_token, Map<String, Object> contents) {
        SysLog log = new SysLog();
        log.uuid = UUID.randomUUID().toString();
        log.time = DateUtil.format(new Date());
        log.level = LEVEL;
        log.application_id = application_id;
        log.mine_id = mineId;
        log.action_type = action_type;
        // A missing device id is stored as an empty string rather than null; the other fields are
        // copied as given, null included.
        log.device_id = (mine.getSettings().getParrotDeviceId() == null) ? "" : mine.getSettings().getParrotDeviceId();
        log.user_token = user_token;
        log.client_ip = LocalAddressResolver.getAddress(LocalAddressResolver.AddressType.values());
        log.contents = contents;
        return log;
    }
}
