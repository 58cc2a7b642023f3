/*
 * Checked exception that carries an integer error code along with the usual message and cause.
 * Constructors that take a code store it as given, the three that omit it fall back to 1900, and
 * the field is final, so getErrorCode returns the value fixed at construction.
 */
package com.solvoria.android.sdk.common.exception;

public class SolvoriaException extends Exception{

	private static final long serialVersionUID = 1L;
	private final int errorCode;
	
	public SolvoriaException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public SolvoriaException(int errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public SolvoriaException(int errorCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	public SolvoriaException(int errorCode, Throwable throwable) {
		super(throwable);
		this.errorCode = errorCode;
	}
	
	public SolvoriaException(String detailMessage) {
		super(detailMessage);
		this.errorCode = 1900;
	}

	public SolvoriaException(Throwable throwable) {
		super(throwable);
		this.errorCode = 1900;
	}

	public SolvoriaException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.errorCode = 1900;
	}

}
