package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;

/**
 * A failure of a Parrot call, or of its local checks (device or token missing).
 */
public class ParrotException extends ApiException {
    public ParrotException(int status, String code, String domainId) {
        super(status, code, domainId);
    }

    public ParrotException(int status, String code, String domainId, Throwable throwable) {
        super(status, code, domainId, throwable);
    }
}
