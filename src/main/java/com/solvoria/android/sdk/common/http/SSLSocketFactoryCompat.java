/*
 * Returns HttpClient's default SSLSocketFactory, which checks certificates and host names, through
 * one package-private accessor.
 */
package com.solvoria.android.sdk.common.http;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HttpClient 用の SSLSocketFactory です。証明書とホスト名を検証する既定のものを使います。
 */
final class SSLSocketFactoryCompat {

	private SSLSocketFactoryCompat() {
	}

	static SSLSocketFactory getSocketFactory() {
		return SSLSocketFactory.getSocketFactory();
	}
}
