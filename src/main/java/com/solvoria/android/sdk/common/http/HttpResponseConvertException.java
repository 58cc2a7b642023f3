/*
 * A checked exception, so every caller of convert must handle a body that fails to convert.
 */
package com.solvoria.android.sdk.common.http;

/**
 * レスポンスの変換に失敗した場合に発生します。
 */
public class HttpResponseConvertException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpResponseConvertException(String detailMessage) {
		super(detailMessage);
	}
}
