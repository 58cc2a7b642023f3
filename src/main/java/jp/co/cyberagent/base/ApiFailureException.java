package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;

public class ApiFailureException extends ApiException {
    public ApiFailureException(int status, String message) {
        // The second ApiException argument is always null here.
        super(status, null, message);
    }

    public ApiFailureException(int status, String message, Throwable cause) {
        super(status, null, message, cause);
    }
}
