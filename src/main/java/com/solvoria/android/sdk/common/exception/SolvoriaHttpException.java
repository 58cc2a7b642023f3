/*
 * Turns an HttpRequestException into a SolvoriaException with error code 1003, keeping the
 * original as the cause and copying its HTTP status code.
 */
package com.solvoria.android.sdk.common.exception;

import com.solvoria.android.sdk.common.http.HttpRequestException;

public class SolvoriaHttpException extends SolvoriaException {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	public int httpStatusCode;

	public SolvoriaHttpException(HttpRequestException e) {
		super(1003, e);
		// A null argument throws NullPointerException here, since the status code is read from it.
		this.httpStatusCode = e.getStatusCode();
	}
	
	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public SolvoriaHttpException(String string, HttpRequestException e) {
		super(1003, string, e);
		this.httpStatusCode = e.getStatusCode();
	}
	
}
