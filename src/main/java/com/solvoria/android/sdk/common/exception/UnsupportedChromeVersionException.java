/*
 * Reports error code 1105 with a fixed message when no browser can open Custom Tabs.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * Custom Tabs を開けるブラウザがない場合に発生します。
 */
public class UnsupportedChromeVersionException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public UnsupportedChromeVersionException() {
		super(1105, "Custom Tabs are not supported.");
	}
}
