package jp.co.cyberagent.base.async;

/**
 * Takes a value and returns nothing.
 */
public interface Consumer<T> {
    void consume(T v);
}
