/*
 * Encrypts and decrypts strings and byte arrays with AES, and converts between bytes and lowercase
 * hex text. The string methods encode the text with a charset, run encryptBytes or decryptBytes,
 * and carry the result as hex. So encryptString output is what decryptString expects when the same
 * charset and key are used. Overloads without a key use CryptKeys.getKeyVariantC(), and those
 * without a charset use UTF-8. JCE and charset failures are rethrown as CryptException.
 */
package com.solvoria.android.sdk.common.core;

import com.solvoria.android.sdk.common.exception.CryptException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AESによる暗号化・復号メソッド.
 */
public class AesCrypt {

	public static String decryptString(String source) throws CryptException {
		return decryptString(source, "UTF-8");
	}

	public static String decryptString(String source, String encode)
			throws CryptException {
		return decryptString(source, encode, CryptKeys.getKeyVariantC());
	}

	public static String decryptString(String source, String encode, byte[] key)
			throws CryptException {
		if (source == null)
			return null;
		byte[] dencrypt = decryptBytes(hexToBytes(source), key);
		try {
			return new String(dencrypt, encode);
		} catch (UnsupportedEncodingException e) {
			throw new CryptException(e);
		}
	}

	public static String encryptString(String source) throws CryptException {
		return encryptString(source, "UTF-8");
	}

	public static String encryptString(String source, String encode)
			throws CryptException {
		return encryptString(source, encode, CryptKeys.getKeyVariantC());
	}

	public static String encryptString(String source, String encode, byte[] key)
			throws CryptException {
		if (source == null)
			return null;
		try {
			return bytesToHex(encryptBytes(source.getBytes(encode), key));
		} catch (UnsupportedEncodingException e) {
			throw new CryptException(e);
		}
	}

	/**
	 * "AES" alone leaves mode and padding to the provider's default, so both sides must use a
	 * provider with the same default. The key must be 16, 24 or 32 bytes, or init throws
	 * InvalidKeyException. A new Cipher is built on each call, so no cipher state is kept between
	 * calls.
	 */
	public static byte[] encryptBytes(byte[] source, byte[] key)
			throws CryptException {

		if (source == null)
			return null;

		SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
		Cipher cipher;

		try {
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, keyspec);
			return cipher.doFinal(source);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptException(e);
		} catch (InvalidKeyException e) {
			throw new CryptException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptException(e);
		} catch (BadPaddingException e) {
			throw new CryptException(e);
		}
	}

	/**
	 * Decrypting with a different key usually fails with BadPaddingException, and input that is
	 * not a whole number of blocks fails with IllegalBlockSizeException; both come back wrapped in
	 * CryptException.
	 */
	public static byte[] decryptBytes(byte[] source, byte[] key)
			throws CryptException {

		if (source == null)
			return null;

		SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
		Cipher cipher;

		try {
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, keyspec);
			return cipher.doFinal(source);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptException(e);
		} catch (InvalidKeyException e) {
			throw new CryptException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptException(e);
		} catch (BadPaddingException e) {
			throw new CryptException(e);
		}
	}

	/**
	 * Reads two hex digits per byte: "0aff" gives {10, -1}, since 255 narrows to -1 in byteValue.
	 * An odd length such as "abc" throws at i = 2, when substring(2, 4) runs past the end, and a
	 * non-hex pair throws NumberFormatException.
	 */
	public static final byte[] hexToBytes(String str) {
		byte[] bytes = new byte[str.length() / 2]; // byte[]の配列の長さは、文字列の長さ/2にします
		for (int i = 0; i < str.length(); i += 2) {
			String substring = str.substring(i, i + 2); // 2文字分を切り取ります
			Integer v = new Integer(Integer.parseInt(substring, 16)); // Hex　→10進数に変換します。
			bytes[i / 2] = v.byteValue(); // byte[]に設定します
		}
		return bytes;
	}

	public static final String bytesToHex(byte[] bytes) {
		StringBuffer result = new StringBuffer();
		// Byte -1 masks to 255 and prints as "ff"; an empty array yields an empty string.
		for (int i = 0; i < bytes.length; i++) {
			// 与えられたbyte値を0−255の範囲に補正します
			String hexString = Integer.toHexString(bytes[i] & 0xFF);
			if (hexString.length() == 1) {
				result.append('0'); // 必要な場合は頭に0を付加します(ex:"2" → "02")
				result.append(hexString);
			} else {
				result.append(hexString);
			}
		}
		return result.toString();
	}
}
