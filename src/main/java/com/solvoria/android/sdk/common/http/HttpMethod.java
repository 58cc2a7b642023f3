/*
 * Lists the four verbs; each constant's name is the verb sent.
 */
package com.solvoria.android.sdk.common.http;

/**
 * HTTPメソッドです。名前がそのままリクエストの動詞になります。
 */
public enum HttpMethod {
	GET,
	POST,
	PUT,
	DELETE
}
