package com.solvoria.android.sdk.common.http;

/**
 * レスポンスの文字列を型に変換します。
 */
public interface HttpResponseConverter {

	<T> T convert(String body, Class<T> clazz) throws HttpResponseConvertException;
}
