/*
 * Filter adapter behind AbstractAsync.then(Consumer): it runs the consumer for its side effect and
 * yields Async.VOID as the stage's value.
 */
package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Consumer;
import jp.co.cyberagent.base.async.Filter;

/**
 * 値を {@link Consumer} に渡し、{@link Async#VOID} を戻す。
 */
class ConsumeFilter<T, E extends AsyncException> implements Filter<T, Void> {

    final AbstractAsync<T, E> async;
    final Consumer<T> consumer;
    
    ConsumeFilter(AbstractAsync<T, E> async, Consumer<T> consumer) {
        this.async = async;
        this.consumer = consumer;
    }

    @Override
    public Void filter(T v) {
        consumer.consume(v);
        // A non-null value is needed here because Either.right rejects null when FilterAsync wraps
        // the result.
        return Async.VOID;
    }
    
}
