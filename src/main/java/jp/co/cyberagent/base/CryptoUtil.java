/*
 * Encrypts and decrypts strings with javax.crypto, using a key derived from a text string. Each
 * public method first rejects an empty algorithm or key with CryptoException and returns null for
 * empty or null input. It then builds a fresh Cipher through createCipher and buildKey. Ciphertext
 * is Base64 text in encrypt and decrypt and raw bytes in decryptBytes, while plain text is always
 * UTF-8. Checked encoding and JCA failures are wrapped in the nested CryptoException, so callers
 * handle one type.
 */
package jp.co.cyberagent.base;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * クリプト関係のユーティリティクラスです。
 */
final class CryptoUtil {
    private static final String TAG = "w";

    private CryptoUtil() {
    }

    /**
     * 暗号化を行います。
     *
     * @param algorithm 暗号アルゴリズムです。
     * @param key       暗号に使用する鍵です。
     * @param source    暗号を施す文字列です。
     * @return 暗号化された文字列です。
     */
    public static String encrypt(String algorithm, String key, String source) throws CryptoException {
        checkAlgorithm(algorithm);
        checkKey(key);

        // This check comes after the algorithm and key checks, so a bad key still throws even when
        // there is nothing to encrypt.
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        final Cipher cipher = createCipher(algorithm, key, Cipher.ENCRYPT_MODE);
        String encrypted = null;
        try {
            // The output is Base64 with DEFAULT flags, which puts line breaks in long output;
            // decrypt accepts that same form.
            encrypted = Base64.encodeToString(cipher.doFinal(getUtf8Bytes(source)), Base64.DEFAULT);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e);
        } catch (BadPaddingException e) {
            throw new CryptoException(e);
        }
        return encrypted;
    }

    /**
     * 復号化を行います。
     *
     * @param algorithm 復号化アルゴリズムです。
     * @param key       復号化に使用する鍵です。
     * @param source    暗号を施した文字列です。
     * @return 復号された文字列です。
     */
    public static String decrypt(String algorithm, String key, String source) throws CryptoException {
        checkAlgorithm(algorithm);
        checkKey(key);

        if (TextUtils.isEmpty(source)) {
            return null;
        }

        final Cipher cipher = createCipher(algorithm, key, Cipher.DECRYPT_MODE);
        String decrypted = null;
        try {
            // Reverses encrypt: the Base64 text is decoded, decrypted, and the plain bytes are
            // read as UTF-8. A wrong key or damaged data fails inside doFinal and comes back as
            // CryptoException.
            decrypted = new String(cipher.doFinal(Base64.decode(getUtf8Bytes(source), Base64.DEFAULT)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e);
        } catch (BadPaddingException e) {
            throw new CryptoException(e);
        }
        return decrypted;
    }

    /**
     * 復号化を行います。
     *
     * @param algorithm 復号化アルゴリズムです。
     * @param key       復号化に使用する鍵です。
     * @param source    暗号を施したbyte配列です。
     * @return 復号された文字列です。
     */
    public static String decryptBytes(String algorithm, String key, byte[] source)
            throws CryptoException {
        checkAlgorithm(algorithm);
        checkKey(key);

        // Unlike decrypt, only null counts as empty here; a zero-length array still goes to the
        // cipher.
        if (source == null) {
            return null;
        }
        final Cipher cipher = createCipher(algorithm, key, Cipher.DECRYPT_MODE);
        String decrypted = null;
        try {
            decrypted = new String(cipher.doFinal(source), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e);
        } catch (BadPaddingException e) {
            throw new CryptoException(e);
        }
        return decrypted;
    }

    private static void checkAlgorithm(final String algorithm) throws CryptoException {
        if (TextUtils.isEmpty(algorithm)) {
            throw new CryptoException("algorithm is empty.");
        }
    }

    private static void checkKey(final String key) throws CryptoException {
        if (TextUtils.isEmpty(key)) {
            throw new CryptoException("key is empty.");
        }
    }

    private static Cipher createCipher(final String algorithm, final String key, final int mode) throws CryptoException {
        // キーを生成
        final byte[] keyByte = buildKey(algorithm, key);
        // The same string names both the key spec and the Cipher transformation, and buildKey
        // sizes the key only when that string is exactly AES.
        final Key secretKey = new SecretKeySpec(keyByte, algorithm);

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, secretKey);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        } catch (NoSuchPaddingException e) {
            throw new CryptoException(e);
        } catch (InvalidKeyException e) {
            throw new CryptoException(e);
        }
        return cipher;
    }

    private static byte[] buildKey(final String algorithm, final String key) throws CryptoException {
        // Any algorithm other than the exact string AES uses the raw UTF-8 bytes of the key, so
        // their length must already suit that algorithm.
        if (!algorithm.equals("AES")) {
            // AESでない場合はそのまま
            return getUtf8Bytes(key);
        }

        // AESの場合はkeyサイズを確定させるために0埋め
        final int keyLength = keySizeFor(key);
        final byte[] keyByte = new byte[keyLength];
        Arrays.fill(keyByte, (byte) 0);
        System.arraycopy(getUtf8Bytes(key), 0, keyByte, 0,
                Math.min(key.length(), keyLength));

        return keyByte;
    }

    private static byte[] getUtf8Bytes(final String src) throws CryptoException {
        try {
            return src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    private static int keySizeFor(final String key) {
        final int keyLength;
        // Picks the smallest AES key size (16, 24 or 32 bytes) that holds the key's character
        // count; anything over 24 characters gets 32.
        if (key.length() <= 16) {
            keyLength = 16;
        } else if (key.length() <= 24) {
            keyLength = 24;
        } else {
            keyLength = 32;
        }
        return keyLength;
    }

    /**
     * Returns the one algorithm name that buildKey sizes, so callers using it get a valid AES key
     * length.
     */
    public static String getDefaultAlgorithm() {
        return "AES";
    }

    /**
     * Wraps checked failures from encoding and the cipher calls, and also carries the message when
     * the algorithm or key is empty.
     */
    public static class CryptoException extends Exception {
        public CryptoException(Throwable throwable) {
            super(throwable);
        }

        public CryptoException(String message) {
            super(message);
        }
    }
}
