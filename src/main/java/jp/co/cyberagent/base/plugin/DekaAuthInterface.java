package jp.co.cyberagent.base.plugin;

/**
 * The role of a plugin that knows the logged-in account user.
 */
public interface DekaAuthInterface {
    String getLoginUserId();
}
