/*
 * Chain stage that turns an upstream success into a new Async through an AsyncFilter and lets that
 * Async deliver to the downstream callback. An upstream failure skips the filter and is passed on
 * as a failure of the output type.
 */
package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.async.Either;

/**
 * 上流の成功した値から {@link AsyncFilter} で次の {@link Async} を生成し、その結果を渡す。
 */
class AsyncFilterAsync<T, TOut, E extends AsyncException> extends ChainedAsync<T, TOut, E,  E> {
    final AbstractAsync<T, E> async;
    final AsyncFilter<T, TOut, E> filter;
    
    AsyncFilterAsync(AbstractAsync<T, E> async, Async<T,E> source, AsyncFilter<T, TOut, E> filter) {
        super(source);
        this.async = async;
        this.filter = filter;
    }
    
    @Override
    void dispatch(Either<T,E> either, Callback<TOut, E> callback) {
        if (either.isRight()) {
            // mapRight runs the filter on the success value, and right() pulls out the Async it
            // produced. That Async's done then delivers the callback.
            Async<TOut, E> mappedAsync = either.mapRight(filter).right();
            mappedAsync.done(callback);
        } else {
            callbackDone(callback, Either.<TOut, E>left(either.left()));
        }
    }
}
