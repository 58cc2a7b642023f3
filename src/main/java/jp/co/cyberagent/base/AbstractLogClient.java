package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import java.util.List;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.database.AsyncDao;
import jp.co.cyberagent.base.dto.MineFailureResponse;
import jp.co.cyberagent.base.dto.mine.AbstractMineLog;

/**
 * Builds on one log of type T. request() stores that log through the DAO before RequestAllFilter
 * runs. queue() only posts this client as a task to the Mine executor.
 */
public abstract class AbstractLogClient<T extends AbstractMineLog> {

    static final String TAG = AbstractLogClient.class.getSimpleName();

    private Mine mMine;
    private MineLogApi mMineApi;
    AsyncDao<T> mAsyncDaoAdapter;
    private T mLog;

    public AbstractLogClient(@NonNull final Mine mine, @NonNull MineLogApi api,
        @NonNull AsyncDao<T> asyncDaoAdapter, @NonNull T log) {
        mMine = mine;
        mMineApi = api;
        mAsyncDaoAdapter = asyncDaoAdapter;
        mLog = log;
    }

    /**
     * 複数のMine Logをリクエストする。
     *
     * @see {@link #request()}
     */
    Async<Boolean, ApiException> requestAll() {
        // Reads at most MINE_LOG_MAX_BUFFER (20) stored logs per call. The filters are chained in
        // this order: send, handle client errors, delete.
        // Raw: the filters below name the batch List<String>, while it holds the stored log entities.
        return ((AsyncDao) mAsyncDaoAdapter).findLimitAsync(Mine.MINE_LOG_MAX_BUFFER)
                .then(new MineLogSendFilter(this))
                .then(new ClientErrorFilter(this))
                .then(new DeleteLogsFilter(this));
    }

    /**
     * Mine Logをリクエストする。
     *
     * @return Async Mine Logをtrackerに記録する処理。
     */
    public Async<Boolean, ApiException> request() {
        return mAsyncDaoAdapter.insertAsync(mLog)
                .then(new RequestAllFilter(this));
    }

    protected ApiCall<Void, MineFailureResponse> mineCall(List<T> logs) {
        return mMineApi.postLogs(logs);
    }

    /**
     *
     * @return Async<Boolean, ApiException> Task登録時点で終了するAsync
     */
    Async<Boolean, ApiException> queue() {
        // Mine.onExecuteTask() picks this task up and passes it to dispatchLog(). The returned
        // Async resolves true at once, so it only reports that the task was queued, not that the
        // log was sent.
        mMine.getBase().getExecutor().enqueue(mMine, new Mine.Task(Mine.TASK_DISPATCH_LOG, this));
        return Async.resolve(true);
    }

}
