/*
 * Checked failure type for asynchronous work; its four constructors pass message and cause
 * unchanged to Exception, so getMessage and getCause work normally.
 */
package jp.co.cyberagent.base.async;

/**
 * The failure type carried by {@link Async}.
 */
public class AsyncException extends Exception {

    public AsyncException() {
        super();
    }

    public AsyncException(String message) {
        super(message);
    }

    public AsyncException(Throwable throwable) {
        super(throwable);
    }

    public AsyncException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
