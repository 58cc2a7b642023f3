package jp.co.cyberagent.base.async;

/**
 * Turns a success value into the next {@link Async} of the chain.
 */
public interface AsyncFilter<T, TOut, E extends AsyncException> extends Filter<T, Async<TOut, E>> {
    @Override
    Async<TOut, E> filter(T v);
}
