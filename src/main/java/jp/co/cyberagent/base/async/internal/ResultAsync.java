/*
 * Root of a chain: done calls the ResultProducer on the calling thread and passes its Either to
 * callbackDone for delivery on the handler.
 */
package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

/**
 * {@link ResultProducer} の結果をそのまま渡す。
 */
public class ResultAsync<T, E extends AsyncException> extends AbstractAsync<T, E> {
    
    private final ResultProducer<T, E> producer;
    
    public ResultAsync(ResultProducer<T, E> producer) {
        this.producer = producer;
    }

    @Override
    public void done(final Callback<T, E> callback) {
        // The producer runs even when callback is null. When a callback is set, the Either must be
        // non-null because CallbackRunnable reads it.
        Either<T, E> result = producer.call();
        callbackDone(callback, result);
    }

}
