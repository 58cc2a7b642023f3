/*
 * Wraps an error reported by a server as a SolvoriaException whose error code is always 1103,
 * keeping the server's error code and description for the two getters.
 */
package com.solvoria.android.sdk.common.exception;

public class AuthorizationException extends SolvoriaException {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	public String error;
	public String errorDescription;

	public AuthorizationException(String serverErrorCode, String serverErrorDescription) {
		super(1103, serverErrorDescription);
		this.error = serverErrorCode;
		this.errorDescription = serverErrorDescription;
	}
	
	public String getServerErrorCode() {
		return error;
	}
	
	public String getServerErrorDescription() {
		return errorDescription;
	}

	public AuthorizationException(String serverErrorCode, String detailMessage, Throwable throwable) {
		super(1103, detailMessage, throwable);
		this.error = serverErrorCode;
		// Here the stored description is the detail message passed in, the same text given to the
		// superclass.
		this.errorDescription = detailMessage;
	}

}
