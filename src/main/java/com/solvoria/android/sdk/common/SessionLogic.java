/*
 * Keeps one session ID and a first-launch timestamp in static fields. initalize loads both from
 * SessionStore, and creates and saves each one when it is absent. initalize must run first: until
 * then getSessionId returns an empty string and isFirstBoot returns false.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.AmLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * MelvozaIDセッションに関するロジックを処理します。
 * 
 */
public final class SessionLogic {

	private static final String TAG = "SessionLogic";

	/**
	 * Set only by initalize and cleared by consumeFirstBoot. The clear is not saved, so it lasts
	 * only for the current process.
	 */
	private static boolean sFirstBoot;
	private static long sBootTime;

	private static String sSessionId = "";

	private SessionLogic() {
	}

	public static void consumeFirstBoot() {
		sFirstBoot = false;
	}

	private static byte[] digestToSHA1(String value) {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			AmLog.e(TAG, e);
			return null;
		}
		try {
			messageDigest.update(value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			AmLog.e(TAG, e);
		}
		return messageDigest.digest();
	}

	private static String generateSessionId(Context context) {

		String seed = null;
		if (com.solvoria.android.sdk.common.util.DeviceIdentifier.isAvailable(context)) {
			seed = com.solvoria.android.sdk.common.util.DeviceIdentifier.getIdentifier(context);
		}

		if (TextUtils.isEmpty(seed)) {
			// Used when no identifier is available or the one returned is empty. initalize saves
			// the result and reuses the stored value whenever it loads one.
			seed = UUID.randomUUID().toString();
		}

		StringBuilder buffer = new StringBuilder(seed);
		buffer.append('_');
		// Appends the device model, so seed "s" becomes "s_<model>" before the whole string is
		// hashed.
		buffer.append(Build.MODEL);

		AmLog.d(TAG, "generateSessionId seed = %s", buffer);

		byte[] digest = digestToSHA1(buffer.toString());
		// A SHA-1 digest is 20 bytes, so the session ID is 40 hex characters.
		return toHexString(digest);
	}

	/**
	 * デバイスごとに固有のセッションID文字を取得します。
	 * 
	 * @return セッションID
	 */
	public static String getSessionId() {
		return sSessionId;
	}

	public static void initalize(Context context) {

		String sessionId = loadSessionId(context);
		AmLog.d(TAG, "loadSessionId = %s", sessionId);
		if (TextUtils.isEmpty(sessionId)) {
			sessionId = generateSessionId(context);
			AmLog.d(TAG, "generateSessionId = %s", sessionId);
			saveSessionId(context, sessionId);
		}

		sSessionId = sessionId;

		sBootTime = loadBoot(context);

		// A stored time of zero or less counts as first launch. The current time is then saved, so
		// the next initalize loads a positive value and the flag comes out false.
		sFirstBoot = sBootTime <= 0L ? true : false;

		AmLog.d(TAG, "isFirstBoot = %s", sFirstBoot);

		if (sFirstBoot) {
			sBootTime = System.currentTimeMillis();
			saveBoot(context, sBootTime);
		}
	}

	/**
	 * Both conditions must hold. With the boot time at T, a call at T plus 25 hours returns false
	 * even if consumeFirstBoot was never called.
	 */
	public static boolean isFirstBoot() {
		// 初回起動から24時間以内のみ有効
		return sFirstBoot && System.currentTimeMillis() - sBootTime < 86400000L;
	}

	private static long loadBoot(Context context) {
		return new SessionStore(context).getBootTime();
	}

	private static String loadSessionId(Context context) {
		return new SessionStore(context).getSessionId();
	}

	private static void saveBoot(Context context, long time) {
		new SessionStore(context).setBootTime(time);
	}

	private static void saveSessionId(Context context, String sessionId) {
		new SessionStore(context).setSessionId(sessionId);
	}

	private static final String toHexString(byte[] bytes) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xff & bytes[i]);
			// Integer.toHexString drops leading zeros, so 0x0a becomes "a" and is padded to "0a".
			// Masking with 0xff turns the byte -1 into 255, which gives "ff".
			if (hex.length() == 1) {
				buffer.append('0');
				buffer.append(hex);
			} else {
				buffer.append(hex);
			}
		}
		return buffer.toString();
	}
}
