/*
 * An unchecked error with a fixed message telling the caller to run Solvoria.create first.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * SDKが初期化 (Solvoria.create) される前に使われた場合に発生します。
 */
public class UninitializedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UninitializedException() {
		super("Solvoria is not initialized. Call Solvoria.create() first.");
	}
}
