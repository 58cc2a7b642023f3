package jp.co.cyberagent.base.async;

/**
 * Receives the outcome of the upstream, success or failure: exactly one argument is null.
 */
public interface BiFilter<T, E, R> {
    R filter(T value, E error);
}
