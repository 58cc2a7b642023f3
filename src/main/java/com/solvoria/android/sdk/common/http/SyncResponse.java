/*
 * Pairs a converted result with the raw Response it came from; both are fixed at construction.
 */
package com.solvoria.android.sdk.common.http;

/**
 * 変換済みの結果と、元のレスポンスの組です。
 */
public class SyncResponse<T> {

	private final T mObject;

	private final Response mResponse;

	public SyncResponse(T object, Response response) {
		mObject = object;
		mResponse = response;
	}

	public T getObject() {
		return mObject;
	}

	public Response getResponse() {
		return mResponse;
	}
}
