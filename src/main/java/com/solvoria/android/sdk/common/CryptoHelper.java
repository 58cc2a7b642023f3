/*
 * Builds the request parameters for SDK calls, reads app_info values out of the DSSO cookies
 * through CookieHelper, and handles AES key generation and decryption. decryptString chains Base64
 * decoding, MD5 hashing of the key and IV strings to 16 bytes each, decryption with the
 * transformation from CryptUtils, and UTF-8 decoding. A failure it catches during decoding or in
 * the cipher is logged and gives null rather than an exception. generateRandomKeyHex produces a
 * fresh key as lowercase hex.
 */
package com.solvoria.android.sdk.common;

import android.os.Build;

import com.solvoria.android.sdk.common.exception.CryptException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.Base64Util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class CryptoHelper {

    private static final String logTag = "g";

    public static Map<String, String> buildRequestParams(String clientKey) {
        Map<String, String> params = new HashMap<String, String>();
        String appId = Config.APP_ID;
        String suffix = Config.SCHEME_SUFFIX;
        // Both values come from Config and must be set; otherwise this throws
        // IllegalStateException before any parameter is added.
        if(appId == null || suffix == null) {
            throw new IllegalStateException("cant find in APP_ID or SCHEME_SUFFIX in solvoria.properties.");
        }
        params.put("sdk_type", "android_native");
        params.put("sdk_ver", "1.0");
        // appli_id is the app id joined directly to the scheme suffix, with no separator.
        params.put("appli_id", appId + suffix);
        params.put("client_id", Config.CLIENT_ID );
        params.put("device_model", Build.MODEL );
        params.put("client_key", clientKey );
        return params;
    }

    /**
     * MD5 yields 16 bytes, which serve as the 128-bit key and as the 16-byte IV in decryptString.
     * Returns null if MD5 is unavailable.
     */
    private static final byte[] md5Digest(final String raw) {
        MessageDigest digestMd5;
        try {
            digestMd5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            AmLog.e(logTag, e);
            return null;
        }
        try {
            // UTF-8 is supported on every Java platform, so this catch is not reached in practice.
            digestMd5.update(raw.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            AmLog.e(logTag, e);
        }
        return digestMd5.digest();
    }

    public static String getAppInfo2() {
        // Each getAppInfoN method reads the DSSO cookie of that name and returns null when it is
        // missing.
        return CookieHelper.getDssoCookie("app_info2");
    }

    public static String getAppInfo6() {
        return CookieHelper.getDssoCookie("app_info6");
    }

    public static String getAppInfo8() {
        return CookieHelper.getDssoCookie("app_info8");
    }

    public static String getAppInfo10() {
        return CookieHelper.getDssoCookie("app_info10");
    }

    public static String getAppInfo9() {
        return CookieHelper.getDssoCookie("app_info9");
    }

    public static String getAppInfo5() {
        return CookieHelper.getDssoCookie("app_info5");
    }

    private static byte[] generateAesKey() {
        KeyGenerator keyGen = null;
        try {
            keyGen = KeyGenerator.getInstance(CryptUtils.getAesAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            AmLog.e(logTag, e);
        }
        // If the algorithm is unavailable, an empty array is returned and generateRandomKeyHex
        // then gives an empty string.
        if(keyGen == null) {
            return new byte[0];
        } else {
            // Requests a 128-bit key before generating it.
            keyGen.init(128);
            return keyGen.generateKey().getEncoded();
        }
    }

    public static String generateRandomKeyHex() {
        // Each byte becomes two hex digits, so a 16-byte key gives a 32-character string.
        return toHexString(generateAesKey());
    }

    public static String decryptString(final String enctypted, final String key, final String iv) {
        byte[] encBytes = null;
        try {
            // Input that cannot be decoded leaves encBytes null, and decryptBytes turns that into
            // a null result.
            encBytes = Base64Util.decode(enctypted, 0);
        } catch(IllegalArgumentException e) {
            AmLog.e(logTag, e);
        }
        byte[] plainBinary = null;
        try {
            plainBinary = decryptBytes(encBytes, md5Digest(key), md5Digest(iv));
        } catch (CryptException e) {
            AmLog.e(logTag, e);
        }

        String decodedText = null;
        // plainBinary is null after any earlier failure, and null is then returned.
        if(plainBinary != null) {
            try {
                decodedText = new String(plainBinary, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AmLog.e(logTag, e);
            }
        }
        return decodedText;
    }

    private static byte[] decryptBytes(final byte[] bytes, final byte[] key, final byte[] iv) throws CryptException {
        byte[] decodedBytes = null;

        // Null input, as from a failed Base64 decode, returns null without touching the cipher.
        if(bytes == null)
            return null;

        SecretKeySpec aesKey = new SecretKeySpec(key, CryptUtils.getAesAlgorithm());
        try {
            Cipher aes = Cipher.getInstance(CryptUtils.getAesCbcPkcs5Transformation());
            aes.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            decodedBytes = aes.doFinal(bytes);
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
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptException(e);
        }
        return decodedBytes;
    }

    private static final String toHexString(final byte[] bytes) {
        String hex;
        StringBuffer result = new StringBuffer();

        for(int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF undoes sign extension: byte -1 becomes 255 and gives "ff" instead
            // of "ffffffff".
            hex = Integer.toHexString(0xFF & bytes[i]);
            // Single digits are zero-padded so that each byte takes two characters: 10 becomes
            // "0a".
            if(hex.length() == 1) {
                result.append('0');
                result.append(hex);
            } else {
                result.append(hex);
            }
        }
        return result.toString();
    }
}
