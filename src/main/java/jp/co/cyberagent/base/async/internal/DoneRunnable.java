package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.AsyncException;

/**
 * Started by {@link ChainedAsync#done}: runs the upstream, whose result {@link DoneCallback} hands to
 * {@link ChainedAsync#dispatch}.
 */
class DoneRunnable<TIn, TOut, EIn extends AsyncException, EOut extends AsyncException> implements Runnable {
    final ChainedAsync<TIn, TOut, EIn, EOut> source;
    final Callback<TOut, EOut> callback;

    DoneRunnable(ChainedAsync<TIn, TOut, EIn, EOut> source, Callback<TOut, EOut> callback) {
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void run() {
        source.source.done(new DoneCallback<TIn, TOut, EIn, EOut>(this));
    }
}
