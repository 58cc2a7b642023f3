/*
 * Carries error code 1004 and the description, and keeps the raw WebView error code and the
 * failing URL as public final fields for handlers to read.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * WebView の読み込みエラーです。
 */
public class WebViewErrorException extends SolvoriaException {

	private static final long serialVersionUID = 1L;

	public final int webViewErrorCode;

	public final String failingUrl;

	public WebViewErrorException(int webViewErrorCode, String description, String failingUrl) {
		super(1004, description);
		this.webViewErrorCode = webViewErrorCode;
		this.failingUrl = failingUrl;
	}
}
