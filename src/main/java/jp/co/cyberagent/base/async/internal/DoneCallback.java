/*
 * Callback that receives a chain stage's upstream result and forwards it to the dispatch of the
 * source held by its DoneRunnable, together with that task's downstream callback.
 */
package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

/**
 * 上流の結果を受け取り、{@link ChainedAsync#dispatch} へ渡す。
 *
 */
class DoneCallback<TIn, TOut, EIn extends AsyncException, EOut extends AsyncException> implements Callback<TIn, EIn> {
    final DoneRunnable<TIn, TOut, EIn, EOut> task;
    
    DoneCallback(DoneRunnable<TIn, TOut, EIn, EOut> task) {
        this.task = task;
    }
    
    @Override
    public void onResult(TIn result, EIn ex) {
        deliver(result, ex);
    }
    
    public void deliver(TIn result, EIn ex) {
        // leftFavored lets the exception win when both are given and throws
        // IllegalArgumentException when both are null.
        task.source.dispatch(Either.leftFavored(ex, result), task.callback);
    }
}
