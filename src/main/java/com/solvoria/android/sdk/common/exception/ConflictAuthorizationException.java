/*
 * Reports a request for a second dialog while one is open, under error code 1101.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * すでに認証用ダイアログが開かれている場合に発生します。
 */
public class ConflictAuthorizationException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public ConflictAuthorizationException(String detailMessage) {
		super(1101, detailMessage);
	}
}
