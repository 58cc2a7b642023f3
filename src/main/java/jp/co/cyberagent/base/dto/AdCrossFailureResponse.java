package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.LegacyApiException;
import jp.co.cyberagent.base.api.ApiException;

@Deprecated
public class AdCrossFailureResponse implements ApiFailureResponse {

    /**
     * Failures of this API become LegacyApiException, keeping the status and message, and the
     * cause in the overload.
     */
    @Override
    public ApiException toException(int status, String errorMessage) {
        return new LegacyApiException(status, errorMessage);
    }

    @Override
    public ApiException toException(int status, String errorMessage, Throwable cause) {
        return new LegacyApiException(status, errorMessage, cause);
    }

}
