/*
 * Holds the HTTP defaults: the debug flag copied from Config, and connect and read timeouts of
 * 30,000 ms, which is 30 seconds each.
 */
package com.solvoria.android.sdk.common.http;

import com.solvoria.android.sdk.common.Config;

/**
 * HTTP通信の既定値です。
 */
public final class HttpConfig {

	public static final boolean IS_DEBUG = Config.IS_DEBUG;

	/** 接続タイムアウト (ミリ秒) */
	public static final int CONNECTION_TIMEOUT = 30000;

	/** 読み込みタイムアウト (ミリ秒) */
	public static final int SOCKET_TIMEOUT = 30000;

	private HttpConfig() {
	}
}
