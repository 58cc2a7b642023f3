package jp.co.cyberagent.base;

/**
 * Receives the outcome of an operation: exactly one of result and error is non-null.
 */
public interface Callback<T, E extends Exception> {
    void onResult(T result, E error);
}
