/*
 * Supplies Basic credentials to java.net connections by host name: setAuthorize stores one user
 * and password pair per host, and getPasswordAuthentication looks up the host of the requesting
 * site.
 */
package com.solvoria.android.sdk.common.http;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic認証を統括して実行する
 */
class BasicAuthenticator extends Authenticator {

	/**
	 * 認証マップを管理
	 */
	private final Map<String, PasswordAuthentication> mAuthMap = new HashMap<String, PasswordAuthentication>();

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		InetAddress addr = getRequestingSite();
		String host = null;
		if (addr != null) {
			host = addr.getHostName();
		}
		// Returns null, meaning no credentials, when the site address is unknown or its host name
		// was never registered.
		return host != null ? mAuthMap.get(host) : null;
	}

	/**
	 * Basic認証情報を設定する
	 * @param host
	 * @param userName
	 * @param password
	 */
	public void setAuthorize(String host, String userName, String password) {
		if (host == null || userName == null || password == null) {
			return;
		}
		PasswordAuthentication paw = new PasswordAuthentication(userName, password.toCharArray());
		// A later call for the same host replaces the earlier pair.
		mAuthMap.put(host, paw);
	}

}
