package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.ApiFailureException;
import jp.co.cyberagent.base.api.ApiException;

public class MineFailureResponse implements ApiFailureResponse {

	/**
	 * Wraps status and domain id in ApiFailureException; the second overload also keeps the cause.
	 */
	@Override
	public ApiException toException(int status, String domainId) {
		return new ApiFailureException(status, domainId);
	}

	@Override
	public ApiException toException(int status, String domainId, Throwable cause) {
		return new ApiFailureException(status, domainId, cause);
	}

}
