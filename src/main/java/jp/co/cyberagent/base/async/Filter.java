package jp.co.cyberagent.base.async;

/**
 * Turns a value into another value synchronously.
 */
public interface Filter<T, TOut> {
    TOut filter(T v);
}
