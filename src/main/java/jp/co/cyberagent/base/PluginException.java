package jp.co.cyberagent.base;

/**
 * Thrown when a plugin is asked for that was not registered with {@link Base}.
 */
public class PluginException extends RuntimeException {
    public PluginException() {
        super();
    }
}
