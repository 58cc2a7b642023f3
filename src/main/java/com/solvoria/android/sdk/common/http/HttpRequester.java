/*
 * Runs one request with the given method, returns its response, and can cancel it.
 */
package com.solvoria.android.sdk.common.http;

/**
 * HTTPリクエストを実行するクラスのインターフェースです。
 */
interface HttpRequester {

	Response execute(HttpMethod method) throws HttpRequestException;

	void cancel();
}
