/*
 * Plugin that stores analytics logs in three local tables (action, simple and system logs) and
 * sends them. onCreate must run before any builder method, because it creates the DAO adapters the
 * builders receive. A builder yields a log client whose queue() posts a Task to the Base executor;
 * the executor calls back onExecuteTask, and dispatchLog runs request() and waits for it. onStart
 * logs a version-change event when the stored app version differs, and it registers a listener
 * that logs every activity resume and pause.
 */
package jp.co.cyberagent.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.database.AsyncDao;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.dto.mine.MapMineLog;
import jp.co.cyberagent.base.dto.mine.SysLog;
import jp.co.cyberagent.base.util.BLog;

public class Mine extends Plugin {

    public static final String ID_SPACE_NP = "np";
    public static final String ID_SPACE_AS = "as";

    /**
     * Logを送信するしきい値
     */
    public static final int MINE_LOG_MAX_BUFFER = 20;

    public static final int TASK_DISPATCH_LOG = 1;

    private static final String TAG = Mine.class.getName();

    private MineLogTable mActionLogDao;
    private AsyncDao<ActionLog> mAsyncActionLogDaoAdapter;
    private SimpleMineLogTable mSimpleLogDao;
    private AsyncDao<MapMineLog> mAsyncSimpleLogDaoAdapter;
    private SysLogTable mSysLogDao;
    private AsyncDao<SysLog> mAsyncSysLogDaoAdapter;

    protected final String mMineId;

    protected Mine(String mine_id) {
        mMineId = mine_id;
    }

    public static Mine create(@NonNull String mine_id) {
        return new Mine(mine_id);
    }

    public static Mine to() {
        return Mine.getPlugin(Mine.class);
    }

    @Override
    protected void onCreate(@NonNull Context context, @NonNull Base base) {
        super.onCreate(context, base);

        mActionLogDao = new MineLogTable(context);
        mAsyncActionLogDaoAdapter = new AsyncDao<>(mActionLogDao);
        mSimpleLogDao = new SimpleMineLogTable(context);
        mAsyncSimpleLogDaoAdapter = new AsyncDao<>(mSimpleLogDao);
        mSysLogDao = new SysLogTable(context);
        mAsyncSysLogDaoAdapter = new AsyncDao<>(mSysLogDao);
    }

    @Override
    protected Async<Void, AsyncException> onStart(@NonNull Context context, @NonNull Base base) {
        addAppVersionUpdateLog(context);
        // アプリ操作ログを記録
        Application app = ((Application) context.getApplicationContext());
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());
        return super.onStart(context, base);
    }

    @Override
    protected void onExecuteTask(Object task) {
        super.onExecuteTask(task);
        if (!(task instanceof Task)) {
            return;
        }
        Task internalTask = (Task) task;
        // TASK_DISPATCH_LOG is the only handled type; any other value does nothing.
        switch (internalTask.type) {
            case TASK_DISPATCH_LOG:
                dispatchLog((AbstractLogClient) internalTask.payload);
                break;
        }
    }

    private void dispatchLog(AbstractLogClient logClient) {
        // Blocks the executor thread until the request completes through LatchCallback, or until 5
        // seconds pass. After a timeout, the next task proceeds even if the request is still
        // running.
        final CountDownLatch semaphore = new CountDownLatch(1);
        logClient.request().done(new LatchCallback(this, semaphore));
        try {
            semaphore.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and is only logged.
            BLog.v(TAG, e);
        }
    }

    static class Task {
        public int type;
        public Object payload;

        public Task(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    /*
     * Actionログ系
     */

    /**
     * ActionLogBuilder のインスタンスを取得します。
     */
    public ActionLogBuilder addActionLog() {
        return new ActionLogBuilder(this, mAsyncActionLogDaoAdapter);
    }

    public SysLogBuilder addSysLog() {
        // Calls Base.to(), so this throws if Base has not been set up.
        return new SysLogBuilder(this, syslogMineId(Base.to().getEnvironment()), mAsyncSysLogDaoAdapter);
    }

    public SimpleLogBuilder log() {
        return new SimpleLogBuilder(this, mAsyncSimpleLogDaoAdapter);
    }

    /**
     * システムログ用のM-ineIDを返します。
     * @param environment PRODUCT or STAGING
     * @return システムログ用のM-ineID
     */
    private String syslogMineId(Base.Environment environment) {
        String mineId;
        // PRODUCT gets one id; any other environment, that is STAGING, gets the other.
        if (environment == Base.Environment.PRODUCT) {
            mineId = "PRODUCT_SYSLOG_MINE_ID";
        } else {
            mineId = "STAGING_SYSLOG_MINE_ID";
        }
        return mineId;
    }

    private void addAppVersionUpdateLog(@NonNull Context context) {
        final String currentVersion = Util.getVersionName(context);
        BasePreferences preferences= BasePreferences.create(context);
        final String oldVersion = preferences.getAppVersionName();
        // TextUtils.equals treats two nulls as equal. On a first run with no stored version, a
        // non-null current version counts as an update, and old_version is logged as null.
        if (TextUtils.equals(currentVersion, oldVersion)) {
            return;
        }
        doAddAppVersionUpdateLog(context, currentVersion, oldVersion);
    }

    private void doAddAppVersionUpdateLog(@NonNull Context context, final String currentVersion, final String oldVersion) {
        BLog.v(TAG, "App version updated from %s to %s.", oldVersion, currentVersion);
        BasePreferences preferences = BasePreferences.create(context);
        // The new version is saved before the log is queued, so a later start does not log the
        // same update again, even if sending fails.
        preferences.saveAppVersionName(currentVersion);

        Map<String, Object> contents = new HashMap<>();
        contents.put("old_version", oldVersion);
        contents.put("new_version",currentVersion);
        addActionLog()
            .actionType("update_application")
            .version("0-0-1")
            .contents(contents)
            .activeUser(false)
            .build()
            .queue()
            .done();
    }

    private class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

        /**
         * Keyed by activity.toString(). Lifecycle callbacks arrive on the main thread, which is
         * why a plain HashMap is used.
         */
        private final Map<String, Long> activityStartTimes = new HashMap<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Map<String, Object> contents = new HashMap<>();
            // Records the resume time in milliseconds, overwriting any earlier entry for the same
            // key.
            activityStartTimes.put(activity.toString(), new Date().getTime());
            addActionLog()
                    .actionType("launch_application")
                    .version("0-0-1")
                    .contents(contents)
                    .build()
                    .queue()
                    .done();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Map<String, Object> contents = new ConcurrentHashMap<>();
            Long elapsedTime = 0l;
            String key = activity.toString();
            if (activityStartTimes.containsKey(key)) {
                long startTime = activityStartTimes.get(key);
                // Integer division gives whole seconds. For example, a resume at 10,000 ms and a
                // pause at 25,500 ms give 15. With no recorded start, the value stays 0.
                elapsedTime = (new Date().getTime() - startTime) / 1000;
                activityStartTimes.remove(key);
            }
            // A negative span, as when the clock moved back between resume and pause, is clamped
            // to 0.
            elapsedTime = elapsedTime >= 0 ? elapsedTime : 0;
            contents.put("active_time", elapsedTime);
            addActionLog()
                    .actionType("stop_application")
                    .version("0-0-1")
                    .contents(contents)
                    .build()
                    .queue()
                    .done();
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
