/*
 * Describes an API failure as a numeric status, an error code string and the id of the domain that
 * produced it, optionally wrapping a cause. It is the failure type of the API Async classes.
 */
package jp.co.cyberagent.base.api;

import jp.co.cyberagent.base.async.AsyncException;

public class ApiException extends AsyncException {

    /**
     * The http status code.
     */
    private final int mStatus;

    /**
     * The server side defined error code.
     */
    private final String mCode;

    /**
     * The responded domain that caused the exception.
     */
    private final String mDomainId;

    public ApiException(int status, String code, String domainId) {
        this.mStatus = status;
        this.mCode = code;
        this.mDomainId = domainId;
    }

    public ApiException(int status, String code, String domainId, Throwable throwable) {
        super(throwable);
        this.mStatus = status;
        this.mCode = code;
        this.mDomainId = domainId;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getCode() {
        return mCode;
    }

    public String getDomainId() { return mDomainId; }

    /**
     * Covers 400 to 499 inclusive: a 404 is a client error, while 399 and 500 are not.
     */
    public boolean isClientError() {
        return 400 <= mStatus && mStatus < 500;
    }

    @Override
    public String toString() {
        // The wrapped cause is left out of this text.
        return "ApiException{status=" + mStatus + ", code=\"" + mCode + "\", domainId=\"" + mDomainId + "\"}";
    }
}
