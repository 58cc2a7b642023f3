package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;

@Deprecated
public class LegacyApiException extends ApiException {
    /**
     * Passes null as the second ApiException argument, so only the status, domain id and optional
     * cause are carried.
     */
    public LegacyApiException(int status, String domainId) {
        super(status, null, domainId);
    }

    public LegacyApiException(int status, String domainId, Throwable throwable) {
        super(status, null, domainId, throwable);
    }
}
