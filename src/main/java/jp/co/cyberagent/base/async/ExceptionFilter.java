package jp.co.cyberagent.base.async;

/**
 * Turns a failure into another failure.
 */
public interface ExceptionFilter<E, EOut> extends Filter<E, EOut> {
    @Override
    EOut filter(E v);
}
