/*
 * Chain stage that always runs its BiFilter, whether upstream succeeded or failed, and subscribes
 * the downstream callback to the Async the filter returns. Both the output's value type and its
 * exception type come from that Async.
 */
package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.async.Either;

/**
 * 上流の値と例外の両方から {@link BiFilter} で次の {@link Async} を生成し、その結果を渡す。
 */
class BiFilterAsync<T, TOut, E extends AsyncException, EOut extends AsyncException> extends ChainedAsync<T, TOut, E, EOut> {
    final AbstractAsync<T, E> async;
    final BiFilter<T, E, Async<TOut, EOut>> filter;
    
    BiFilterAsync(AbstractAsync<T, E> async, Async<T,E> source, BiFilter<T, E, Async<TOut, EOut>> filter) {
        super(source);
        this.async = async;
        this.filter = filter;
    }
    
    @Override
    void dispatch(Either<T,E> either, Callback<TOut, EOut> callback) {
        // Because an Either holds exactly one non-null side, exactly one argument is non-null. If
        // the filter returns null, a NullPointerException is thrown here.
        filter.filter(either.right(), either.left()).done(callback);
    }
}
