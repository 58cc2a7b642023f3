/*
 * Encrypts text by encoding it with a charset, running an "AES" Cipher over the bytes and writing
 * the result as lowercase hex. Decryption reverses the steps: hex to bytes, decrypt, then decode
 * with the charset. The short string helpers default to UTF-8 and the alternate key from
 * CryptKeys. A null input returns null at both the string and the byte level. Every checked
 * exception from the cipher or the charset, and any hex parse error, is rethrown as a
 * CryptException. The remaining getters only return algorithm and transformation names.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.exception.CryptException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class CryptUtils {

    public static String decryptString(String text) throws CryptException {
        return decryptStringWithCharset(text, "UTF-8");
    }

    /**
     * A new Cipher is made on each call, so no state is shared between calls. A null key is not
     * guarded here, and SecretKeySpec rejects it with an unchecked IllegalArgumentException that
     * is not wrapped.
     */
    public static byte[] encryptBytes(byte[] data, byte[] key) throws CryptException {
        if (data == null) {
            return null;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, getAesAlgorithm());
        try {
            Cipher cipher = Cipher.getInstance(getAesAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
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
     * Reads two hex digits per output byte. For example, "abc" gives a 2-byte array: "ab" parses
     * to 171, which byteValue stores as -85, and the odd trailing "c" becomes 12. Non-hex text
     * becomes a CryptException, while a null string throws a NullPointerException that is not
     * wrapped.
     */
    public static byte[] hexToBytes(String hex) {
        try {
            // The ceiling of length divided by 2 equals (length + 1) / 2, which leaves room for an
            // odd trailing digit.
            byte[] bytes = new byte[((int) Math.ceil(((double) hex.length()) / 2.0d))];
            int i = 0;
            while (i < hex.length()) {
                // an odd trailing digit is parsed on its own
                bytes[i / 2] = new Integer(Integer.parseInt(i + 1 >= hex.length() ? hex.substring(i, i + 1) : hex.substring(i, i + 2), 16)).byteValue();
                i += 2;
            }
            return bytes;
        } catch (NumberFormatException e) {
            throw new CryptException(e);
        }
    }

    public static byte[] getKey() {
        return CryptKeys.getPrimaryKey();
    }

    public static String decryptStringWithCharset(String text, String charsetName) throws CryptException {
        return decryptStringWithKey(text, charsetName, CryptKeys.getAlternateKey());
    }

    /**
     * A wrong key or damaged hex fails inside decryptBytes and arrives here as a CryptException.
     */
    public static String decryptStringWithKey(String text, String charsetName, byte[] key) throws CryptException {
        if (text == null) {
            return null;
        }
        byte[] decryptBytes = decryptBytes(hexToBytes(text), key);
        try {
            return new String(decryptBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new CryptException(e);
        }
    }

    /**
     * Mirrors encryptBytes with DECRYPT_MODE, so data encrypted there with the same key decrypts
     * back to the original bytes.
     */
    public static byte[] decryptBytes(byte[] data, byte[] key) throws CryptException {
        if (data == null) {
            return null;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, getAesAlgorithm());
        try {
            Cipher cipher = Cipher.getInstance(getAesAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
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

    public static String encryptString(String text) throws CryptException {
        return encryptStringWithCharset(text, "UTF-8");
    }

    public static String encryptStringWithCharset(String text, String charsetName) throws CryptException {
        return encryptStringWithKey(text, charsetName, CryptKeys.getAlternateKey());
    }

    /**
     * Forms a round trip with decryptStringWithKey: decrypting the returned hex with the same
     * charset and key gives the original text.
     */
    public static String encryptStringWithKey(String text, String charsetName, byte[] key) throws CryptException {
        if (text == null) {
            return null;
        }
        try {
            return bytesToHex(encryptBytes(text.getBytes(charsetName), key));
        } catch (UnsupportedEncodingException e) {
            throw new CryptException(e);
        }
    }

    /**
     * Masking with 255 maps signed bytes to 0..255, and single-digit results get a leading zero.
     * For example, -85 gives "ab" and 5 gives "05", so the output is always twice the input
     * length. An empty array gives "".
     */
    public static final String bytesToHex(byte[] data) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            String hexString = Integer.toHexString(data[i] & 255);
            if (hexString.length() == 1) {
                stringBuffer.append('0');
                stringBuffer.append(hexString);
            } else {
                stringBuffer.append(hexString);
            }
        }
        return stringBuffer.toString();
    }

    static String getAesCbcPkcs5Transformation() {
        return "AES/CBC/PKCS5Padding";
    }

    static String getAesAlgorithm() {
        return "AES";
    }

    static String getDesAlgorithm() {
        return "DES";
    }

    static String getDesCfbTransformation() {
        return "DES/CFB/NoPadding";
    }

    static String getAesCbcIso10126Transformation() {
        return "AES/CBC/ISO10126Padding";
    }

    static String getBlowfishAlgorithm() {
        return "Blowfish";
    }
}
