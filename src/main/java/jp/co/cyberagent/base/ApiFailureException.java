/*
 * ApiException built from a status and domain identifier, passing null as the superclass's second
 * argument, with an optional cause.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;

public class ApiFailureException extends ApiException {
    public ApiFailureException(int status, String domainId) {
        super(status, null, domainId);
    }

    public ApiFailureException(int status, String domainId, Throwable cause) {
        super(status, null, domainId, cause);
    }
}
