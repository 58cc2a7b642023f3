/*
 * Runs the base's onStart once an earlier sync step has finished, but only if that step produced
 * no error. On error it rejects with that ApiException as the chain's AsyncException. Otherwise
 * the Async returned by parrotBase.onStart becomes this step's result, using the context and Base
 * given at construction.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.BiFilter;

class StartAfterSyncConsumer implements BiFilter<Void, ApiException, Async<Void, AsyncException>> {
    final ParrotBase parrotBase;
    final Context context;
    final Base base;

    StartAfterSyncConsumer(ParrotBase parrotBase, Context context, Base base) {
        this.parrotBase = parrotBase;
        this.context = context;
        this.base = base;
    }

    @Override
    public Async<Void, AsyncException> filter(Void v, ApiException error) {
        return startAfterSync(v, error);
    }

    public Async<Void, AsyncException> startAfterSync(Void v, ApiException error) {
        if (error != null) {
            // A failed sync stops here, and onStart is not called.
            return Async.reject(error);
        }

        return parrotBase.onStart(context, base);
    }
}
