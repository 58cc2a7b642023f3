/*
 * Base for every chain node. It holds the Handler on which results are delivered, which defaults
 * to the main looper, and builds each then() stage as a new node that keeps this one as its
 * upstream source. Subclasses hand their Either to callbackDone, which wraps it in a
 * CallbackRunnable for runOnHandler.
 */
package jp.co.cyberagent.base.async.internal;

import android.os.Handler;
import android.os.Looper;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.async.Consumer;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.ExceptionFilter;
import jp.co.cyberagent.base.async.Filter;

/**
 *
 * {@link Async} についての共通操作の実装
 *
 *
 */
public abstract class AbstractAsync<T, E extends AsyncException> extends Async<T, E> {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * runOnHandler reads this when it is called, so callbackOn must run before done to affect
     * delivery.
     */
    protected Handler mHandler;
    {
        mHandler = MAIN_HANDLER;
    }

    @Override
    public Async<T, E> callbackOn(Handler runner) {
        // A null runner keeps the current handler.
        if (runner != null) {
            mHandler = runner;
        }
        return this;
    }

    @Override
    public final void done() {
        // With a null callback the work still runs, but callbackDone returns early, so only the
        // final delivery is dropped.
        done(null);
    }

    @Override
    public <TOut> Async<TOut, E> then(Filter<T, TOut> filter) {
        return new FilterAsync<T, TOut, E>(this, this, filter);
    }

    @Override
    public <EOut extends AsyncException> Async<T, EOut> then(ExceptionFilter<E, EOut> filter) {
        return new ExceptionFilterAsync<T, E, EOut>(this, this, filter);
    }

    @Override
    public <TOut> Async<TOut, E> then(AsyncFilter<T, TOut, E> filter) {
        return new AsyncFilterAsync<T, TOut, E>(this, this, filter);
    }

    @Override
    public <TOut, EOut extends AsyncException> Async<TOut, EOut> then(
            BiFilter<T, E, Async<TOut, EOut>> filter) {
        return new BiFilterAsync<T, TOut, E, EOut>(this, this, filter);
    }

    @Override
    public Async<Void, E> then(Consumer<T> consumer) {
        // The consumer is wrapped as a Filter that returns Async.VOID, so this becomes a
        // FilterAsync stage with output type Void.
        return then(new ConsumeFilter<T, E>(this, consumer));
    }

    public void callbackDone(Callback<T, E> callback, Either<T, E> result) {
        if (callback == null) {
            return;
        }
        runOnHandler(new CallbackRunnable<T, E>(this, callback, result));
    }

    protected final void runOnHandler(Runnable runnable) {
        Handler handler = mHandler;
        // 既にハンドラのスレッド上にいる場合はそのまま実行する
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

}
