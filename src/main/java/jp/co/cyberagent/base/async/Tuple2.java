/*
 * Holds two values of independent types in final public fields; the private constructor makes the
 * static of factory the only way to create one.
 */
package jp.co.cyberagent.base.async;

/**
 * A pair of values, as {@link Async#join} gives them.
 */
public final class Tuple2<TValue1, TValue2> {
    public final TValue1 value1;
    public final TValue2 value2;

    private Tuple2(TValue1 value1, TValue2 value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public static <TValue1, TValue2> Tuple2<TValue1, TValue2> of(TValue1 value1, TValue2 value2) {
        return new Tuple2<TValue1, TValue2>(value1, value2);
    }
}
