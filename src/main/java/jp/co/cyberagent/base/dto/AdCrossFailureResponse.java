package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.LegacyApiException;
import jp.co.cyberagent.base.api.ApiException;

@Deprecated
public class AdCrossFailureResponse implements ApiFailureResponse {

    /**
     * Failures of this API become LegacyApiException, keeping the status and domain id, and the
     * cause in the overload.
     */
    @Override
    public ApiException toException(int status, String domainId) {
        return new LegacyApiException(status, domainId);
    }

    @Override
    public ApiException toException(int status, String domainId, Throwable cause) {
        return new LegacyApiException(status, domainId, cause);
    }

}
