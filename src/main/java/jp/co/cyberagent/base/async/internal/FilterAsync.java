/*
 * Chain stage that maps an upstream success value synchronously with a Filter and delivers the
 * result on this stage's handler. Failures pass through untouched.
 */
package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.Filter;

/**
 * 上流の成功した値を {@link Filter} で変換する。
 */
class FilterAsync<T, TOut, E extends AsyncException> extends ChainedAsync<T, TOut, E, E> {
    final AbstractAsync<T, E> async;
    final Filter<T, TOut> filter;
    
    FilterAsync(AbstractAsync<T, E> async, Async<T,E> source, Filter<T, TOut> filter) {
        super(source);
        this.async = async;
        this.filter = filter;
    }
    
    @Override
    void dispatch(Either<T,E> either, Callback<TOut, E> callback) {
        // The filter runs even when callback is null. If it returns null, Either.right throws
        // IllegalArgumentException.
        callbackDone(callback, either.mapRight(filter));
    }
}
