/*
 * Runnable that calls a Callback once with the contents of an Either; AbstractAsync.runOnHandler
 * either runs it directly or posts it.
 */
package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

/**
 * 結果を {@link Callback} に渡す。
 */
class CallbackRunnable<T, E extends AsyncException> implements Runnable {
    final AbstractAsync<T, E> async;
    final Callback<T, E> callback;
    final Either<T, E> either;
    
    CallbackRunnable(AbstractAsync<T, E> async, Callback<T, E> callback, Either<T, E> either) {
        this.async = async;
        this.callback = callback;
        this.either = either;
    }

    public void run() {
        // An Either holds exactly one non-null side, so the callback gets either a value with a
        // null exception or a null value with the exception.
        if (either.isRight()) {
            callback.onResult(either.right(), null);
        } else {
            callback.onResult(null, either.left());
        }
    }
    
}
