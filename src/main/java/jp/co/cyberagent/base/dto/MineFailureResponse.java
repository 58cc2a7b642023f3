package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.ApiFailureException;
import jp.co.cyberagent.base.api.ApiException;

public class MineFailureResponse implements ApiFailureResponse {

	/**
	 * Wraps status and message in ApiFailureException; the second overload also keeps the cause.
	 */
	@Override
	public ApiException toException(int status, String errorMessage) {
		return new ApiFailureException(status, errorMessage);
	}

	@Override
	public ApiException toException(int status, String errorMessage, Throwable cause) {
		return new ApiFailureException(status, errorMessage, cause);
	}

}
