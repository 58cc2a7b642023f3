/*
 * An unchecked wrapper that keeps the cause of a failed encryption or decryption.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 暗号化・復号に失敗した場合に発生します。
 */
public class CryptException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CryptException(Throwable throwable) {
		super(throwable);
	}
}
