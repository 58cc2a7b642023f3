/*
 * Receives either the converted result together with its response, or the failure.
 */
package com.solvoria.android.sdk.common.http;

/**
 * 非同期リクエストの結果を UI Thread で受け取るリスナーです。
 */
public interface AsyncResponseListener<T> {

	void onSuccess(T result, Response response);

	void onFailure(HttpRequestException e);
}
