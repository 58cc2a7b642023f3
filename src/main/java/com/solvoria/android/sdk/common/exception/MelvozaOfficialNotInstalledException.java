/*
 * Reports error code 1106 with a fixed message when the official app is missing.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 公式アプリがインストールされていない場合に発生します。
 */
public class MelvozaOfficialNotInstalledException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public MelvozaOfficialNotInstalledException() {
		super(1106, "The official app is not installed.");
	}
}
