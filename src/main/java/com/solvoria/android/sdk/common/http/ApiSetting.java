package com.solvoria.android.sdk.common.http;

/**
 * リクエストごとの設定です。0 以下のタイムアウトは既定値 (HttpConfig) を使います。
 */
public class ApiSetting {

	/** 非同期実行全体のタイムアウト (ミリ秒) */
	public int apiTimeout;

	public int connectTimeout;

	public int readTimeout;

	public boolean isStopRedirect;
}
