/*
 * Reports error code 1102 with a detail message from the caller when no token or user is obtained.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 認証結果からトークンやユーザーを得られない場合に発生します。
 */
public class UnauthorizedException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String detailMessage) {
		super(1102, detailMessage);
	}
}
