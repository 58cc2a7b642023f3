/*
 * Chain stage that converts an upstream failure with an ExceptionFilter and passes a success
 * through unchanged. Either result is delivered through callbackDone on this stage's handler.
 */
package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.ExceptionFilter;

/**
 * 上流の例外を {@link ExceptionFilter} で変換する。
 */
class ExceptionFilterAsync<T, E extends AsyncException, EOut extends AsyncException>  extends ChainedAsync<T, T, E, EOut> {
    final AbstractAsync<T, E> async;
    final ExceptionFilter<E, EOut> filter;
    
    ExceptionFilterAsync(AbstractAsync<T, E> async, Async<T,E> source, ExceptionFilter<E, EOut> filter) {
        super(source);
        this.async = async;
        this.filter = filter;
    }
    
    @Override
    void dispatch(Either<T,E> result, Callback<T, EOut> callback) {
        // mapLeft applies the filter only to a failure. If the filter returns null, Either.left
        // throws IllegalArgumentException.
        callbackDone(callback, result.mapLeft(filter));
    }
}
