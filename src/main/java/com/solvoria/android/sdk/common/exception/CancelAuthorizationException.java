/*
 * Marks a cancellation by the user with error code 1002, with or without a detail message.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * ユーザー操作で認証がキャンセルされた場合に発生します。
 */
public class CancelAuthorizationException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public CancelAuthorizationException() {
		super(1002);
	}

	public CancelAuthorizationException(String detailMessage) {
		super(1002, detailMessage);
	}
}
