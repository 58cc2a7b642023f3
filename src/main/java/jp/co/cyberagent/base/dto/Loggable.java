/*
 * Base class whose toString delegates to one static Logger shared by every subclass; with no
 * logger set, Object's default toString is used.
 */
package jp.co.cyberagent.base.dto;

public class Loggable {

    public interface Logger {
        public String toString(Object dto);
    }

    private static Logger LOGGER;

    public static void setLogger(Logger logger) {
        Loggable.LOGGER = logger;
    }

    @Override
    public String toString() {
        if(LOGGER == null) {
            return super.toString();
        } else {
            return LOGGER.toString(this);
        }
    }

}
