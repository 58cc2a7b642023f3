/*
 * Keeps the code field of a failed Parrot response and wraps it, with the given status and domain
 * id, in a ParrotException, with or without a cause.
 */
package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.ParrotException;
import jp.co.cyberagent.base.api.ApiException;

/**
 * The body of a failed Parrot response, {"code": "..."}.
 */
public class ParrotFailureResponse implements ApiFailureResponse {
    public String code;

    @Override
    public ApiException toException(int status, String domainId) {
        return new ParrotException(status, code, domainId);
    }

    @Override
    public ApiException toException(int status, String domainId, Throwable cause) {
        return new ParrotException(status, code, domainId, cause);
    }
}
