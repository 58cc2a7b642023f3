package jp.co.cyberagent.base.api;

/**
 * An API whose requests go to one base URL.
 */
public interface ApiEndpoint {
    String baseUrl();
}
