package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;

@Deprecated
public class LegacyApiException extends ApiException {
    /**
     * Passes null as the second ApiException argument, so only the code, message and optional
     * cause are carried.
     */
    public LegacyApiException(int code, String message) {
        super(code, null, message);
    }

    public LegacyApiException(int code, String message, Throwable throwable) {
        super(code, null, message, throwable);
    }
}
