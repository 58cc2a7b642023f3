/*
 * Reports error code 1104 with a detail message from the caller for a rejected app signature.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * SSOでアプリの署名が認められない場合に発生します。
 */
public class SsoInvalidAppException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public SsoInvalidAppException(String detailMessage) {
		super(1104, detailMessage);
	}
}
