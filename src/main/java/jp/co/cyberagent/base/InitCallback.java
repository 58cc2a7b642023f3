/*
 * Final step of Base startup: receives the combined result of every plugin start, logs success or
 * failure, then passes the exception, null on success, to base.completeInitialize.
 */
package jp.co.cyberagent.base;

import java.util.List;

import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.util.BLog;

final class InitCallback implements Callback<List<Void>, AsyncException> {
    final Base base;

    InitCallback(Base base) {
        this.base = base;
    }

    @Override
    public void onResult(List<Void> objects, AsyncException e) {
        onInitFinished(objects, e);
    }

    public void onInitFinished(List<Void> result, AsyncException e) {
        if (e != null) {
            BLog.e(BaseInitializer.TAG, "Base initialization failed with exception: %s", e);
        } else {
            BLog.d(BaseInitializer.TAG, "Base initialization succeeded: %s", base);
        }

        // Runs on both paths, so Base is completed even when a plugin failed.
        base.completeInitialize(e);
    }
}
