package jp.co.cyberagent.base.plugin;

/**
 * The role of a plugin that knows the logged-in Melvoza id.
 */
public interface AmebaAuthInterface {
    String getLoginMelvozaId();
}
