package jp.co.cyberagent.base.dto;

/**
 * A response body that can tell whether it holds what a success needs.
 */
public interface Validatable {
    boolean isValid();
}
