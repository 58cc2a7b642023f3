/*
 * Collects action-log fields through chained setters. build() turns them into one ActionLog and
 * wraps it in an ActionLogClient, together with the shared Mine, a new MineLogApi and the DAO
 * adapter passed in. The page and session setters ignore null or empty input, so a later empty
 * call cannot clear a value set earlier; version, actionType, serviceUserId, contents and mineId
 * are stored exactly as given. Nothing is saved or sent until the caller uses the returned client.
 */
package jp.co.cyberagent.base;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.cyberagent.base.database.AsyncDao;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.util.DateUtil;

public class ActionLogBuilder {

    private static final String TAG = ActionLogBuilder.class.getName();
    private static final String CLIENT_OS = "Android";
    private static final String PLATFORM = "native";
    private static final String PAGE_IDS_SEPARATOR = "|";
    private static final ActionLog[] EMPTY_LOG = new ActionLog[0];

    public static final Integer ACTIVE_USER_TRUE = 1;
    public static final Integer ACTIVE_USER_FALSE = 0;

    // Request parameters
    private AsyncDao<ActionLog> mAsyncDaoAdapter;
    private final Mine mine;
    private String version;
    private String actionType;
    private String clientSessionId;
    private String mineId;
    private Map<String, Object> contents;
    /**
     * Defaults to true, so a log counts the user as active unless activeUser(false) is called, as
     * Mine does for its version-update log.
     */
    private boolean activeUser = true;
    private String serviceUserId;
    private List<String> pageCategories;
    /**
     * Accumulates instead of replacing: pageId("a") followed by pageId("b") yields page_id "a|b"
     * at build time.
     */
    private List<String> pageIds = new ArrayList<>();
    private String pageUrl;
    private String pageCookie;
    private String pageInflowId;
    private String pageReferrer;

    private MineLogApi mMineApi;

    public ActionLogBuilder(@NonNull Mine mine, @NonNull AsyncDao adapter) {
        this.mine = mine;
        this.mAsyncDaoAdapter = adapter;

        this.mMineApi = new MineLogApi();
    }

    public ActionLogBuilder version(final String version) {
        this.version = version;
        return this;
    }

    public ActionLogBuilder actionType(final String actionType) {
        this.actionType = actionType;
        return this;
    }

    public ActionLogBuilder serviceUserId(final String serviceUserId) {
        this.serviceUserId = serviceUserId;
        return this;
    }

    public ActionLogBuilder activeUser(final boolean isActiveUser) {
        this.activeUser = isActiveUser;
        return this;
    }

    /**
     * Keeps the given list object itself. A null or empty list leaves any earlier value in place.
     */
    public ActionLogBuilder pageCategories(final ArrayList<String> pageCategories) {
        if (null != pageCategories && !pageCategories.isEmpty()) {
            this.pageCategories = pageCategories;
        }
        return this;
    }

    public ActionLogBuilder pageId(final String pageId) {
        if (null != pageId && !pageId.isEmpty()) {
            pageIds.add(pageId);
        }
        return this;
    }

    public ActionLogBuilder pageUrl(final String pageUrl) {
        if (null != pageUrl && !pageUrl.isEmpty()) {
            this.pageUrl = pageUrl;
        }
        return this;
    }

    public ActionLogBuilder pageCookie(final String pageCookie) {
        if (null != pageCookie && !pageCookie.isEmpty()) {
            this.pageCookie = pageCookie;
        }
        return this;
    }

    public ActionLogBuilder pageInflowId(final String pageInflowId) {
        if (null !=  pageInflowId && !pageInflowId.isEmpty()) {
            this.pageInflowId = pageInflowId;
        }
        return this;
    }

    public ActionLogBuilder pageReferrer(final String pageReferrer) {
        if (null != pageReferrer && !pageReferrer.isEmpty()) {
            this.pageReferrer = pageReferrer;
        }
        return this;
    }

    public ActionLogBuilder clientSessionId(final String clientSessionId) {
        if (null != clientSessionId && !clientSessionId.isEmpty()) {
            this.clientSessionId = clientSessionId;
        }
        return this;
    }

    public ActionLogBuilder contents(final Map<String, Object> contents) {
        this.contents = contents;
        return this;
    }

    public ActionLogBuilder mineId(final String mineId) {
        this.mineId = mineId;
        return this;
    }

    /**
     * 設定した値からActionLogを作成し、送信用のActionLogClientを構築します。
     * ログの保存と送信は、返されたActionLogClientの queue() または request() で開始されます。
     * @return ActionLogClient
     */
    public ActionLogClient build() {
        // Each call makes a new log with a fresh uuid and time. Reusing one builder therefore
        // gives distinct logs that share all other fields.
        ActionLog log = newActionLog();

        return new ActionLogClient(mine, mMineApi, mAsyncDaoAdapter, log);
    }

    private ActionLog newActionLog() {
        ActionLog actionLog = new ActionLog();
        actionLog.uuid = UUID.randomUUID().toString();
        // Schema is actionType and version joined by "/". For example, "launch_application" and
        // "0-0-1" give "launch_application/0-0-1". An unset part appears as the text "null".
        actionLog.schema = actionType + "/" + version;
        actionLog.time = DateUtil.format(new Date());
        // A non-empty mineId passed to the builder overrides the Mine plugin's own id for this log
        // only.
        actionLog.mine_id = null != mineId && !mineId.isEmpty() ? mineId : mine.mMineId;
        actionLog.platform = PLATFORM;
        // Read once, then used both to choose the id spaces and as user.as_user_id, so the two
        // always agree.
        String loginDekaUserId = mine.getSettings().getLoginDekaUserId();
        List<String> idSpace = new ArrayList<>();
        // id_space always starts with ID_SPACE_NP and gains ID_SPACE_AS only when a logged-in id
        // exists, giving ["np"] or ["np", "as"].
        idSpace.add(Mine.ID_SPACE_NP);
        if (null != loginDekaUserId) {
            idSpace.add(Mine.ID_SPACE_AS);
        }
        actionLog.id_space = idSpace.toArray(new String[idSpace.size()]);

        actionLog.action_type = actionType;
        actionLog.contents = contents;

        // client
        {
            // Passes every AddressType value, so the resolver may pick from all address kinds.
            actionLog.client.ip = LocalAddressResolver.getAddress(LocalAddressResolver.AddressType.values());
            actionLog.client.os = CLIENT_OS;
            actionLog.client.os_version = Build.VERSION.RELEASE;
            actionLog.client.device_model = Build.MODEL;
            // Device, advertising and user-agent values come from the settings at build time, so
            // they reflect the state when build() runs, not when the log is sent.
            actionLog.client.device_id = mine.getSettings().getParrotDeviceId();
            actionLog.client.ad_id = mine.getSettings().mAdvertisingId;
            actionLog.client.useragent = mine.getSettings().mUserAgent;
            actionLog.client.session_id = clientSessionId;
        }

        // user
        {
            actionLog.user.as_user_id = loginDekaUserId; //TODO 会員IDがnullの場合の処理
            actionLog.user.attribute.service_user_id = serviceUserId;
            actionLog.user.active_user = activeUser;
        }

        // page
        {
            actionLog.page.categories = pageCategories;
            // With no page ids, the join yields an empty string rather than null.
            actionLog.page.page_id = TextUtils.join(PAGE_IDS_SEPARATOR, pageIds);
            actionLog.page.url = pageUrl;
            actionLog.page.cookie = pageCookie;
            actionLog.page.inflow_id = pageInflowId;
            actionLog.page.referrer = pageReferrer;
        }

        return actionLog;
    }
}
